/*
 * Views and edits one repair doctor's name and phone on a two-page ViewFlipper, with current
 * tracking which page is shown. open fetches the row by ckeyid and passes it as the "doc" extra,
 * and onInitData reads it back and shows the view page. The title bar's right button either
 * switches to edit mode or, in edit mode, validates both fields and writes them to the database.
 * It returns to view mode only when a row was updated. Back in edit mode returns to the view page
 * without saving.
 */
package com.bigdata.medical.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

/**
 * 修复医生详情页面
 */
public class RepairDoctorDetail extends BaseActivity {

	private static final int LOOK = 1;
	private static final int EDIT = 2;
	/**
	 * LOOK shows flipper child 0 and EDIT shows child 1; changeToLook and changeToEdit are the
	 * only places that set it.
	 */
	private int current = LOOK;

	private ViewFlipper viewflipper;
	private TextView textNameBrick;
	private TextView textName;
	private TextView textPriceBrick;
	private TextView textphone;

	private TextView editNameBrick;
	private EditText editName;
	private TextView editPhoneBrick;
	private EditText editPhone;

	private RepairDoctor m;

	public static void open(Context context, String mid) {
		RepairDoctor m = null;
		// If the lookup throws, m stays null and a toast is shown instead of starting the page.
		try {
			m = DD.get(RepairDoctor.class, new SelectInfo().selection("ckeyid = ?").selectionArgs(new String[] { mid + "" })).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (m == null) {
			T.showToast("修复医生信息获取异常", 1);
		} else {
			Intent i = new Intent(context, RepairDoctorDetail.class);
			i.putExtra("doc", m);
			context.startActivity(i);
		}
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_repairdoctor_edit);
		findViews();
	}

	@Override
	protected void onInitData() {
		m = (RepairDoctor) getIntent().getSerializableExtra("doc");
		// Started without the extra, for example not through open, the page fails immediately
		// here.
		if (m == null)
			throw new RuntimeException("传进来的医生信息为空");
		changeToLook(m);
	}

	@Override
	protected void onSetEvent() {
		getTitleBar().setLeftDrawable(R.drawable.btn_back);
		getTitleBar().setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		getTitleBar().setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (current == LOOK) {
					changeToEdit(m);
				} else if (current == EDIT) {
					String name = editName.getText().toString().trim();
					if (Utils.isEmpty(name)) {
						editName.setError("名称不能为空");
						return;
					}
					String phone = editPhone.getText().toString().trim();
					if (Utils.isEmpty(phone)) {
						editPhone.setError("电话不能为空");
						return;
					}

					// m is changed in memory before the update, so it holds the new values even
					// when the update fails.
					m.setDoctor_name(name);
					m.setDoctor_phone(phone);

					// An is_sync of 1 becomes 2 before writing; any other value is kept as it is.
					if (m.is_sync == 1)
						m.is_sync = 2;
					int i = DD.update(RepairDoctor.class, DD.getContentValuesByEntity(m, false),
							"ckeyid = ?", new String[] { m.ckeyid + "" });
					// i is the number of rows updated; zero keeps the page in edit mode so the
					// input can be retried.
					if (i > 0) {
						T.showToast("修改成功", 1);
						changeToLook(m);
					} else {
						T.showToast("修改失败", 1);
					}
				}
			}
		});
	}

	private void findViews() {
		viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
		textNameBrick = (TextView) findViewById(R.id.text_name_brick);
		textName = (TextView) findViewById(R.id.text_name);
		textPriceBrick = (TextView) findViewById(R.id.text_price_brick);
		textphone = (TextView) findViewById(R.id.text_phone);

		editNameBrick = (TextView) findViewById(R.id.edit_name_brick);
		editName = (EditText) findViewById(R.id.edit_name);
		editPhoneBrick = (TextView) findViewById(R.id.edit_price_brick);
		editPhone = (EditText) findViewById(R.id.edit_phone);
	}

	private void changeToLook(RepairDoctor m) {
		getTitleBar().setTitleText("修复医生详情");
		viewflipper.setDisplayedChild(0);
		current = LOOK;
		textName.setText(m.doctor_name);
		textphone.setText(m.doctor_phone + "");
		// Only the view page sets the editor icon; changeToEdit leaves the right drawable
		// unchanged.
		getTitleBar().setRightDrawable(R.drawable.btn_editor);
	}

	private void changeToEdit(RepairDoctor m) {
		getTitleBar().setTitleText("编辑修复医生");
		viewflipper.setDisplayedChild(1);
		current = EDIT;
		editName.setText(m.doctor_name);
		editPhone.setText(m.doctor_phone + "");
	}

	@Override
	public void onBackPressed() {
		// In edit mode, Back discards the typed input by re-rendering m.
		if (current != LOOK) {
			changeToLook(m);
		} else {
			super.onBackPressed();
		}
	}
}
