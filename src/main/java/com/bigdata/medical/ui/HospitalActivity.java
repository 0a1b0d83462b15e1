/*
 * Lets a doctor change the hospital name on a Doctor record passed in as the "doctor" extra. The
 * screen fills the field from that record. The title bar's right button stores the trimmed text
 * back on the same object and starts updateDoctor on a new thread. updateDoctor sends the doctor
 * to the server and may upload a local image file, then reports -1 for success or 0 for failure to
 * handler. On -1, handler writes the doctor to the local database, refreshes the cached user and
 * preferences, and returns RESULT_OK before closing.
 */
package com.bigdata.medical.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.veltatix.mydb.in.DD;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalActivity extends BaseActivity {
	private EditText name;
	/**
	 * The instance taken from the intent is edited in place, and the click listener, the
	 * background Runnable and the handler all read it.
	 */
	Doctor doctor;
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_name);
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		if (doctor == null) {
			throw new RuntimeException("传进来的个人信息为空");
		}
		mTitleBar.setTitleText("修改医院");
		getTitleBar().setRightDrawable(R.drawable.btn_complet);
		mTitleBar.setLeftBack();
		name = (EditText) findViewById(R.id.edit_name);
		// A null or empty hospital leaves the field blank.
		if (doctor.doctor_hospital != null && !doctor.doctor_hospital.equals("")) {
			name.setText(doctor.doctor_hospital);
		}
	}

	@Override
	protected void onInitData() {
		getTitleBar().setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String names = name.getText().toString().trim();
				// The check runs on the trimmed text, so input made only of spaces is rejected
				// here and nothing is sent.
				if (Utils.isEmpty(names)) {
					name.setError("医院输入为空");
					name.requestFocus();
				} else {
					doctor.doctor_hospital = names;
					// The network calls run off the UI thread, and their outcome returns only
					// through handler messages.
					new Thread(updateDoctor).start();
				}
			}
			
		});
	}

	@Override
	protected void onSetEvent() {
	}

	Runnable updateDoctor = new Runnable() {
		@Override
		public void run() {
			try {
				// The whole doctor is sent as Gson JSON. The new hospital name travels with every
				// other field.
				String dataEn = new Gson().toJson(doctor);
				String res = HttpRequest.UpdateDoctorInfo(doctor.doctor_id+"", dataEn);
				JSONObject obj = new JSONObject(res);
				String code = obj.getString("Code");
				// Only a "Code" of "200" goes on. Any other code, a missing key or an unparsable
				// reply (caught below) ends in message 0.
				if(code.contentEquals("200")){
					// With no image path, or a path whose file no longer exists, the info update
					// alone counts as success. An existing file must also be accepted by PostIcon.
					if (doctor.doctor_image==null) {
						handler.sendMessage(handler.obtainMessage(-1));
					}else{
						File file = new File(doctor.doctor_image);
						if (file.exists()) {
							String res1 = HttpRequest.PostIcon(doctor.doctor_id, file);
							JSONObject obj1 = new JSONObject(res1);
							String code1 = obj1.getString("Code");
							if (code1.contentEquals("200")) {
								handler.sendMessage(handler.obtainMessage(-1));
							} else {
								handler.sendMessage(handler.obtainMessage(0));
							}
						}else{//文件不存在
							handler.sendMessage(handler.obtainMessage(-1));
						}
					}
				}else {
					handler.sendMessage(handler.obtainMessage(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(0));
			}
		}
	};
	/**
	 * The handler is built with the activity, so handleMessage runs on the UI thread. The value -1
	 * means the server accepted the change, and any other value shows the failure toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				ContentValues cv = DD.getContentValuesByEntity(doctor, false);
				long i = DD.update(Doctor.class, cv, "doctor_id = ?",
						new String[] { doctor.doctor_id + "" });
				// When no row is updated, the doctor is not stored locally yet. It is saved, and
				// then the same update is tried once more.
				if (i == 0) {
					DD.saveSingle(doctor);
					i = DD.update(Doctor.class, cv, "doctor_id = ?",
							new String[] { doctor.doctor_id + "" });
				}
				if (i > 0) {
					try {
						// A JSONException from these cache writes is only logged. The success
						// toast and the result are still sent.
						UserInfoCache.getInstance().getUser()
								.setDoctorname(doctor.doctor_name);
						SharePreferencesOperator.GetInstance().updateCurDoc(
								HospitalActivity.this, doctor);
						SharePreferencesOperator.GetInstance().updateUserInfo(
								HospitalActivity.this,
								UserInfoCache.getInstance().getUser());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					T.showToast("修改成功", 1);
					Intent intent = new Intent();
					intent.putExtra("return", "true");
					HospitalActivity.this.setResult(RESULT_OK, intent);
					doFinish();
				} else {
					T.showToast("修改失败", 1);
				}
				// After a -1 message the activity closes whether or not the local write worked.
				finish();
			}else{
				T.showToast("修改失败", 1);
			}
		}
	};
}
