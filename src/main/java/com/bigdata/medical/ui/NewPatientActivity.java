/*
 * Collects a new patient's name, phone and an optional introducer, saves a Patient record, then
 * asks through a dialog whether to start a medical case or go back to the patient list.
 * Introducers are loaded in onInitData and bound to the spinner, and the title bar's complete
 * button validates the fields and saves the patient. The activity is registered on EventBus from
 * onInitView until onDestroy so that the dialog's click event reaches onEvent. The patient field
 * holds the record that onEvent hands on to the new case screen.
 */
package com.bigdata.medical.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.HAdapter;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.utils.AlertDialogUtils;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.BaseItem;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewPatientActivity extends BaseActivity{
	
	private EditText name;
	private Spinner   spinnerIntroduce;
	private EditText phone;
	private HAdapter<Introducer> adapter ;
	private List<Introducer> itrs;
	private Patient patient;
	
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		this.setContentViewWithActionBar(R.layout.activity_new_patient);
		findViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onInitData() {
		this.getTitleBar().setTitleText("新增患者");
		this.getTitleBar().setLeftBack();
		this.getTitleBar().setRightDrawable(R.drawable.btn_complet);
		// Loads only the introducers whose doctor_id is the logged-in user's id, skips rows with
		// is_sync equal to -1, and sorts them by intr_name.
		itrs = DD.get(Introducer.class,new SelectInfo().selection("doctor_id = ?  and is_sync <> -1").selectionArgs(new String[]{""+UserInfoCache.getInstance().getUser().getId()}).orderBy("intr_name"));
		// A null result stops the screen with an exception, while an empty list passes and leaves
		// only the "无" entry in the spinner.
		if(itrs==null){//---no intrducer found!
			throw new RuntimeException("没有介绍人数据");
		}
		Introducer itr = new Introducer("无", "", 1, UserInfoCache.getInstance().getUser().getId());//增加无介绍人选项
		// The "无" entry is inserted at index 0, so it is listed first, ahead of the name-sorted
		// introducers.
		itrs.add(0,itr);
		// II.class is the row view, and its setData shows each introducer's intr_name.
		adapter = new HAdapter<Introducer>(this, itrs, II.class);
		spinnerIntroduce.setAdapter(adapter);
	}

	@Override
	protected void onSetEvent() {
		this.getTitleBar().setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String names = name.getText().toString().trim();
				if(Utils.isEmpty(names)){
					name.setError("姓名输入为空");
					name.requestFocus();
				}else{
					String phones = phone.getText().toString().trim();
					if(Utils.isEmpty(phones)){
						phone.setError("电话输入为空");
						phone.requestFocus();
					}else{
						// The introducer id is read from the Introducer bound to the selected row
						// view, and it stays an empty string when no row view is selected.
						II ii = (II) spinnerIntroduce.getSelectedView();
						String itr_id = "";
						if(ii!=null){
							Introducer itr = ii.getData();
							 itr_id = itr.ckeyid;
						}
						patient = new Patient(names, phones, itr_id, UserInfoCache.getInstance().getUser().getId());
						long res = DD.saveSingle(patient);
						// Only a result above zero counts as a saved row.
						if(res>0){//save succcess
							T.showToast("保存成功", Toast.LENGTH_LONG);
							// The positive button ("新建病历") and the negative button ("返回列表") are
							// handled in onEvent.
							AlertDialogUtils.show("提示", "患者信息已保存", "新建病历", "返回列表");
						} else {//save failed
							T.showToast("保存失败", Toast.LENGTH_LONG);
						}
					}
				}
				
			}
		});
	}

	private void findViews() {
		name = (EditText) findViewById(R.id.name);
		spinnerIntroduce =(Spinner) findViewById(R.id.spinner_introduce);
		phone = (EditText) findViewById(R.id.phone);
	}
	
	/**
	 * Positive opens a new medical case for the patient that was just saved, and negative returns
	 * to PatientActivity. FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
	 * PatientActivity instead of stacking a new one. Any other button does nothing.
	 */
	public void onEvent(AlertDialogUtils.AlertDialogClickEvent click){
		if(click.whichButton == DialogInterface.BUTTON_POSITIVE){//新建病历
			NewMedicalCase.newCase(this, patient);
			doFinish();
		}else if(click.whichButton == DialogInterface.BUTTON_NEGATIVE){//返回列表
			Intent intent = new Intent(this,PatientActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			doFinish();
		}
	}
	
	
	/**
	 * Spinner row view that inflates the text_view layout into itself and shows the introducer's
	 * name.
	 */
	public static class II extends BaseItem<Introducer>{

		TextView tv;
		public II(Context context) {
			super(context);
			Utils.inflate(R.layout.text_view, this, true);
			this.tv = (TextView) findViewById(R.id.text_view);
		}
		@Override
		public void setData(Introducer data, int pos) {
			super.setData(data, pos);
			tv.setText(data.intr_name);
		}
	}
	
	/**
	 * Back behaves like the dialog's "返回列表" button, so the user lands on the existing patient
	 * list.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, PatientActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		doFinish();
	}

}
