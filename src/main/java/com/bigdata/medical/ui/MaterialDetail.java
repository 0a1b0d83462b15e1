/*
 * Shows one material record and lets the user edit it. open() loads the record by ckeyid and
 * starts this activity with it as a serializable extra, or shows a toast if it cannot be loaded.
 * onInitView inflates the layout and finds the views. onInitData reads the extra, fills the type
 * spinner and starts in look mode. The ViewFlipper's child 0 is the read-only view and child 1 the
 * form. current tracks the mode, the right title button either enters edit mode or saves, and Back
 * in edit mode returns to look mode.
 */
package com.bigdata.medical.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.entity.MaterialType;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.List;

//种植体详情
public class MaterialDetail extends BaseActivity {
	private ViewFlipper viewflipper;
	/**
	 * Starts at LOOK; onBackPressed compares against the literal 1, which equals LOOK.
	 */
	private int current = 1;
	private static final int LOOK = 1;
	private static final int EDIT = 2;
	private Material m;
	private EditText editName, editPrice;
	private Spinner spinnerType;
	private String[] mLevelData;
	private ArrayAdapter<String> mLevelAdapter;

	public static void open(Context context, String mid) {
		// Any failure leaves m null, including an empty result, where get(0) throws
		// IndexOutOfBoundsException, so the caller gets a toast instead of a crash.
		Material m = null;
		try {
			m = DD.get(Material.class,
					new SelectInfo()
							.selection("ckeyid = ?")
							.selectionArgs(
									new String[] { mid + "" })).get(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (m == null) {
			T.showToast("材料信息获取异常", Toast.LENGTH_LONG);
		} else {
			Intent i = new Intent(context, MaterialDetail.class);
			i.putExtra("mat", m);
			context.startActivity(i);
		}
	}

	@Override
	protected void onInitView(Bundle arg0) {
		setContentViewWithActionBar(R.layout.activity_material_edit);
		findViews();
	}

	@Override
	protected void onInitData() {
		// Needs the "mat" extra that open() supplies; starting this activity without it throws at
		// once.
		m = (Material) getIntent().getSerializableExtra("mat");
		if (m == null) {
			throw new RuntimeException("传进来的材料信息为空");
		}
		// Spinner positions follow the order of App.getAllMaterialTypes(), which changeToEdit
		// relies on.
		mLevelData = getAllMaterialType();
		mLevelAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mLevelData);
		spinnerType.setAdapter(mLevelAdapter);
		changeToLook(m);

	}

	@Override
	protected void onSetEvent() {
		this.getTitleBar().setLeftDrawable(R.drawable.btn_back);
		this.getTitleBar().setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		this.getTitleBar().setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same right button enters edit mode from look mode and saves from edit mode.
				if (current == LOOK) {
					changeToEdit(m);
				} else if (current == EDIT) {
					String name = editName.getText().toString().trim();
					if (Utils.isEmpty(name)) {
						editName.setError("名称不能为空");
						return;
					}
					String price = editPrice.getText().toString().trim();
					if (Utils.isEmpty(price)) {
						editPrice.setError("价钱不能为空");
						return;
					}
					// Only emptiness is checked above, so text that does not parse as a double is rejected here.
					double priceValue;
					try {
						priceValue = Double.parseDouble(price);
					} catch (NumberFormatException e) {
						editPrice.setError("价钱格式不正确");
						return;
					}
					// The selected type name is mapped back to its numeric type with
					// App.getMaterialTypeByName.
					String types = spinnerType.getSelectedItem().toString();
					int type = App.getMaterialTypeByName(types);
					Material newMaterial = new Material(name, priceValue, type, UserInfoCache.getInstance().getUser().getId());
					if (newMaterial.is_sync == 1) {
						newMaterial.is_sync =2;
					}
					// The row is matched by the original record's ckeyid; i is the number of rows
					// changed, and 0 keeps the screen in edit mode with a failure toast.
					int i = DD
							.update(Material.class,
									DD.getContentValuesByEntity(newMaterial,
											false),
									"ckeyid = ?",
									new String[] { m.ckeyid + "" });
					if (i > 0) {
						T.showToast("修改成功", Toast.LENGTH_LONG);
						// Replacing m makes look mode and any later edit show the saved values
						// instead of the old ones.
						m = newMaterial;
						changeToLook(m);
					} else {
						T.showToast("修改失败", Toast.LENGTH_LONG);
					}
				}
            }
		});
	}

	private TextView textNameBrick, editNameBrick;
	private TextView textPriceBrick;
	private TextView textTypeBrick, editTypeBrick;
	private TextView editPriceBrick;
	private TextView textPrice, textType, textName;

	private void findViews() {
		viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
		textNameBrick = (TextView) findViewById(R.id.text_name_brick);
		textName = (TextView) findViewById(R.id.text_name);
		textPriceBrick = (TextView) findViewById(R.id.text_price_brick);
		textPrice = (TextView) findViewById(R.id.text_price);
		textTypeBrick = (TextView) findViewById(R.id.text_type_brick);
		textType = (TextView) findViewById(R.id.text_type);
		editNameBrick = (TextView) findViewById(R.id.edit_name_brick);
		editName = (EditText) findViewById(R.id.edit_name);
		editPriceBrick = (TextView) findViewById(R.id.edit_price_brick);
		editPrice = (EditText) findViewById(R.id.edit_price);
		editTypeBrick = (TextView) findViewById(R.id.edit_type_brick);
		spinnerType = (Spinner) findViewById(R.id.spinner_type);
	}

	private void changeToLook(Material m) {
		getTitleBar().setTitleText("种植体详情");
		viewflipper.setDisplayedChild(0);
		current = LOOK;
		textName.setText(m.mat_name);
		textPrice.setText(m.mat_price + "");
		textType.setText(App.getMaterialByType(m.mat_type));
		getTitleBar().setRightDrawable(R.drawable.btn_editor);

	}

	private void changeToEdit(Material m) {
		getTitleBar().setTitleText("编辑种植体");
		viewflipper.setDisplayedChild(1);
		current = EDIT;
		editName.setText(m.mat_name);
		editPrice.setText(m.mat_price + "");

		// Spinner index is mat_type - 1, so it relies on type numbers starting at 1 in list order;
		// type 3 selects position 2.
		spinnerType.setSelection(m.mat_type - 1);
		getTitleBar().setRightDrawable(R.drawable.btn_complet);
	}

	private String[] getAllMaterialType() {
		List<MaterialType> materialType = App.getAllMaterialTypes();
		String[] names = new String[materialType.size()];
		for (int i = 0; i < materialType.size(); i++) {
			names[i] = materialType.get(i).name;
		}
		return names;
	}



	@Override
	public void onBackPressed() {
		// In edit mode Back throws away unsaved input and returns to look mode; only a Back press
		// in look mode leaves the screen.
		if (current != 1) {
			changeToLook(m);
		} else {
			super.onBackPressed();
		}
	}

}
