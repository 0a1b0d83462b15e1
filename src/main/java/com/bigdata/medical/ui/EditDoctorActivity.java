/*
 * Lets the user edit a Doctor received through the launching Intent. The form is validated, the
 * whole record is uploaded as JSON on a worker thread, and on a "200" response code the record is
 * written into the local Doctor table and the cached user's name is refreshed. open() stores the
 * Doctor under the "doctor" extra that onInitData() reads back. findViews() runs in onInitView,
 * before onInitData fills the fields. The click handler, the background Runnable and the Handler
 * all share the mutable doctor field: values are copied into it before the thread starts, and the
 * Handler reads it again on the main thread.
 */
package com.bigdata.medical.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.PatientDetailItem;
import com.google.gson.Gson;
import com.veltatix.mydb.in.DD;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDoctorActivity extends BaseActivity {
	private EditText name;
	private EditText phone;
	private EditText depat;
	private EditText degree;
	private EditText hospital;
	private EditText position;
	private CheckBox is_verified;
	private EditText verify_reason;
	private EditText certificate;
	Doctor doctor;
	/**
	 * The extra key "doctor" must match the key read in onInitData; the Doctor travels as a
	 * Serializable.
	 */
	public static void open(Context context,Doctor d){
		Intent i = new Intent(context,EditDoctorActivity.class);
		i.putExtra("doctor", d);
		context.startActivity(i);
	}
	@Override
	protected void onInitView(Bundle arg0) {
		// Registered here and unregistered in onDestroy so the bus keeps no reference after
		// destruction; the handler for this registration, onEvent, only logs the case id.
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_edit_doctor);
		findViews();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void onInitData() {
		// A missing extra throws, so the screen never opens with empty fields.
		doctor = (Doctor)getIntent().getSerializableExtra("doctor");
		if(doctor==null){
			throw new RuntimeException("传进来的个人信息为空");
		}
		getTitleBar().setTitleText("个人信息");
		getTitleBar().setLeftBack();
		getTitleBar().setRightDrawable(R.drawable.btn_complet);
		
		name.setText(doctor.doctor_name);
		phone.setText(doctor.doctor_phone);
		depat.setText(doctor.doctor_dept);


		degree.setText(doctor.getDoctor_degree());
		hospital.setText(doctor.getDoctor_hospital());
		position.setText(doctor.getDoctor_position());

		// Only a value of exactly 1 checks the box; 0 or any other value, e.g. 2, leaves it
		// unchecked.
		if(doctor.getDoctor_is_verified()==1){
			is_verified.setChecked(true);
		}else{
			is_verified.setChecked(false);
		}

		verify_reason.setText(doctor.getDoctor_verify_reason());
		certificate.setText(doctor.getDoctor_certificate());
	}
	
	private void getDBData() {
		
	}
	@Override
	protected void onSetEvent() {
		getTitleBar().setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation stops at the first empty required field and shows the error on that
				// field with focus; phone is trimmed but never checked, so it may be saved empty.
				String names = name.getText().toString().trim();
				if(Utils.isEmpty(names)){
					name.setError("姓名输入为空");
					name.requestFocus();
					return;
				}
				String phones = phone.getText().toString().trim();

				String depats = depat.getText().toString().trim();
				if(Utils.isEmpty(depats)){
					depat.setError("科室输入为空");
					depat.requestFocus();
					return;
				}


				String degrees = degree.getText().toString().trim();
				if(Utils.isEmpty(degrees)){
					degree.setError("学历输入为空");
					degree.requestFocus();
					return;
				}


				String hospitals = hospital.getText().toString().trim();
				if(Utils.isEmpty(hospitals)){
					hospital.setError("医院输入为空");
					hospital.requestFocus();
					return;
				}


				String positions = position.getText().toString().trim();
				if(Utils.isEmpty(positions)){
					position.setError("职位输入为空");
					position.requestFocus();
					return;
				}



				// The shared doctor is changed only after every check passes, so a rejected form
				// leaves it as loaded.
				doctor.doctor_name = names;
				doctor.doctor_phone = phones;
				
				doctor.doctor_dept = depats;
				doctor.doctor_degree = degrees;
				doctor.doctor_hospital = hospitals;
				doctor.doctor_position = positions;

				if(is_verified.isChecked()){
					doctor.doctor_is_verified = 1;
				}else{
					doctor.doctor_is_verified = 0;
				}
				// Unlike the other fields, certificate and verify reason are stored untrimmed and
				// may be empty.
				doctor.doctor_certificate = certificate.getText().toString();
				doctor.doctor_verify_reason = verify_reason.getText().toString();
				
				// The network call runs off the main thread; its result returns only through
				// handler messages.
				new Thread(updateDoctor).start();
			}
		});
		
	}

	/**
	 * Serializes the whole doctor with Gson and sends it keyed by doctor_id. Success is message
	 * what -1; every other outcome is sent as 0, including a Code other than "200", a missing Code
	 * key, unparsable JSON or any thrown exception.
	 */
	Runnable updateDoctor =new Runnable() {
		@Override
		public void run() {
			try {
				Gson gson = new Gson();
				String dataEn = gson.toJson(doctor);
				String res = HttpRequest.UpdateDoctorInfo(String.valueOf(doctor.doctor_id), dataEn);
				JSONObject obj = new JSONObject(res);
				String code = obj.getString("Code");
				if(code.contentEquals("200")){
					handler.sendMessage(handler.obtainMessage(-1));
				}else{
					handler.sendMessage(handler.obtainMessage(0));
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(0));
			}
			
		}
	};
	
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views and the database after the worker posts.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == -1){
				Class<Doctor> c = Doctor.class;
				// The local row is updated only after the server accepted the change; a count of 0
				// means no local row matched doctor_id and is shown as a failure.
				ContentValues cv = DD.getContentValuesByEntity(doctor,false);
				long count  = DD.update(c, cv, "doctor_id = ?", new String[]{doctor.doctor_id+""});
				if(count>0){
					//更新用户缓存
					try {
						// Only the name is mirrored into the cached user before that user is saved
						// to preferences; the other edited fields are not copied there.
						UserInfoCache.getInstance().getUser().setDoctorname(doctor.doctor_name);
						SharePreferencesOperator.GetInstance().updateUserInfo(EditDoctorActivity.this, UserInfoCache.getInstance().getUser());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					T.showToast("修改成功", 1);
					Intent intent = new Intent();
					// A caller that started this screen for a result receives RESULT_OK with
					// "return" set to "true".
					intent.putExtra("return", "true");
					setResult(RESULT_OK, intent);
					doFinish();
				}else{
					T.showToast("修改失败", 1);
				}
				finish();
			}else{
				T.showToast("修改失败", 1);
			}
		}
		
	};
	
	
	
	/**
	 * These ids come from activity_edit_doctor, so this must run after
	 * setContentViewWithActionBar.
	 */
	private void findViews() {
		name = (EditText)findViewById(R.id.name);
		phone = (EditText)findViewById(R.id.phone);
		depat = (EditText)findViewById(R.id.depat);

		degree = (EditText)findViewById(R.id.degree);
		hospital = (EditText)findViewById(R.id.hospital);
		position = (EditText)findViewById(R.id.position);

		is_verified = (CheckBox)findViewById(R.id.is_verified);
		verify_reason = (EditText)findViewById(R.id.verify_reason);
		certificate = (EditText)findViewById(R.id.certificate);

	}

	public void onEvent(PatientDetailItem.DeleteCaseEvent event){
		L.h(event.pdm.caseID+"");
	}
}
