/*
 * Shows one doctor's name, department, degree, hospital and position. open() passes the id as the
 * "doctor_id" extra, and onInitData reads it back and stops at 0. Otherwise it uses the local
 * record from Laoye.getDoctorById, or starts getDoctor on a background thread to fetch it.
 * getDoctor stores the parsed doctor and posts what -1, and the handler then fills the views on
 * the main thread. The activity registers with EventBus for onEvent, which only logs the case id
 * of a DeleteCaseEvent.
 */
package com.bigdata.medical.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.widget.PatientDetailItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 功能：展示医生信息
 */
public class DoctorInfoActivity extends BaseActivity {
	Long doctor_id;
	private TextView name;
	private TextView depat;
	private TextView degree;
	private TextView hospital;
	private TextView position;

	Doctor doctor;

	/**
	 * The extra key must match the getLongExtra call in onInitData.
	 */
	public static void open(Context context, long doctor_id) {
		Intent i = new Intent(context, DoctorInfoActivity.class);
		i.putExtra("doctor_id", doctor_id);
		context.startActivity(i);
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_doctor_info);
		findViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onInitData() {
		// A missing extra yields 0, which leaves the views empty; the title and back button are
		// still set.
		doctor_id = getIntent().getLongExtra("doctor_id", 0);
		getTitleBar().setTitleText("医生信息");
		getTitleBar().setLeftBack();
		if (doctor_id == null || doctor_id == 0)
			return;
		// use the locally stored doctor, otherwise fetch it from the server
		doctor = Laoye.getDoctorById(doctor_id);
		if (doctor != null)
			putDate();
		else
			new Thread(getDoctor).start();
	}

	@Override
	protected void onSetEvent() {
	}

	private void getDBData() {
	}

	private void putDate() {
		name.setText(doctor.doctor_name);
		depat.setText(doctor.doctor_dept);
		degree.setText(doctor.getDoctor_degree());
		hospital.setText(doctor.getDoctor_hospital());
		position.setText(doctor.getDoctor_position());
	}

	private void findViews() {
		name = (TextView) findViewById(R.id.name);
		depat = (TextView) findViewById(R.id.depat);
		degree = (TextView) findViewById(R.id.degree);
		hospital = (TextView) findViewById(R.id.hospital);
		position = (TextView) findViewById(R.id.position);
	}

	public void onEvent(PatientDetailItem.DeleteCaseEvent event) {
		L.h(event.pdm.caseID + "");
	}

	/**
	 * Expects Code "200" and a Result holding a JSON array of doctors, of which the first is used;
	 * any other code, an empty list or an exception posts 0, which the handler ignores.
	 */
	Runnable getDoctor = new Runnable() {
		@Override
		public void run() {
			try {
				String res = HttpRequest.QueryDoctorByid(doctor_id);
				JSONObject rs = new JSONObject(res);
				if (rs.getString("Code").contentEquals("200")) {
					List<Doctor> doc = new Gson().fromJson(rs.getString("Result").toString(), new TypeToken<List<Doctor>>() {
					}.getType());
					if (doc != null && doc.size() > 0) {
						// Assigned before the message is sent, so putDate on the main thread reads
						// the fetched record.
						doctor = doc.get(0);
						handler.sendMessage(handler.obtainMessage(-1));
						return;
					}
				}
				handler.sendMessage(handler.obtainMessage(0));
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(0));
			}
		}
	};
	/**
	 * Created on the main thread; only what -1 triggers putDate.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				putDate();
			}
		}
	};

}
