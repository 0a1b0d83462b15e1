/*
 * Shows a list of string options and, when one is tapped, writes it into the doctor's job title,
 * department or degree, chosen by the falg value. The tap starts updateDoctor on a new thread,
 * which sends the doctor as JSON to the server and, if an image path exists on disk, uploads that
 * file too. The outcome comes back through handler, which saves or updates the doctor in the local
 * store, refreshes the cached user and preferences, then returns a result to the hosting activity
 * and finishes it. The context must therefore be an Activity.
 */
package com.bigdata.medical.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.google.gson.Gson;
import com.veltatix.mydb.in.DD;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDataAdapt extends BaseAdapter {
	Context context;
	List<String> list;
	String falg;
	TextView pass;
	Doctor doctor;

	/**
	 * The doctor object is shared and mutated in place by taps; falg selects which of its fields a
	 * tap changes.
	 */
	public MyDataAdapt(Context context, List<String> list, String falg,
			Doctor doctor) {
		this.context = context;
		this.list = list;
		this.falg = falg;
		this.doctor = doctor;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int arg0) {

		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int index, View arg1, ViewGroup arg2) {
		// A new row is inflated for each position; arg1 is not reused.
		View layout = LayoutInflater.from(context).inflate(
				R.layout.mydata_list_adapt, null);
		TextView textView = (TextView) layout.findViewById(R.id.text_mydata);
		textView.setText(list.get(index));
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any falg value other than the three shown leaves the tap without effect and
				// sends no request.
				if (falg.equals("JobTitle")) {
					doctor.doctor_position = (list.get(index));
					new Thread(updateDoctor).start();
				} else if (falg.equals("Offices")) {
					doctor.doctor_dept = (list.get(index));
					new Thread(updateDoctor).start();
				} else if (falg.equals("Education")) {
					doctor.doctor_degree = (list.get(index));
					new Thread(updateDoctor).start();
				}
			}
		});
		return layout;
	}

	/**
	 * Replaces the list reference only; notifyDataSetChanged is not called here, so the caller
	 * must trigger a redraw.
	 */
	public void changeDates(List<String> temp) {
		list = temp;
	}

	/**
	 * Runs off the UI thread and reports through handler: what 1 on success, 2 on failure. If the
	 * icon upload returns a code other than 200, failure is reported.
	 */
	Runnable updateDoctor = new Runnable() {
		public void run() {
			try {
				Gson gson = new Gson();
				String dataEn = gson.toJson(doctor);
				String res = HttpRequest.UpdateDoctorInfo(
						String.valueOf(doctor.doctor_id), dataEn);
				JSONObject jo = new JSONObject(res);
				// The update counts as successful only when the JSON field Code equals the string
				// 200; a missing field throws and is reported as failure by the catch below.
				if (jo.getString("Code").contentEquals("200")) {
					if (doctor.doctor_image == null) {
						handler.sendMessage(handler.obtainMessage(1));
					} else {
						// post icon
						File file = new File(doctor.doctor_image);
						if (file.exists()) {
							String res1 = HttpRequest.PostIcon(
									doctor.doctor_id, file);
							JSONObject jo1 = new JSONObject(res1);
							if (jo1.getString("Code").contentEquals("200")) {
								handler.sendMessage(handler.obtainMessage(1));
							} else {
								handler.sendMessage(handler.obtainMessage(2));
							}
						} else {
							// A stored image path whose file no longer exists is treated as
							// success without uploading.
							handler.sendMessage(handler.obtainMessage(1));
						}
					}
				} else {
					handler.sendMessage(handler.obtainMessage(2));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(2));
			}
		}
	};
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * constructed the adapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				// Inserts the doctor if no local row has this id, otherwise updates the row
				// matched by doctor_id; a result of 0 or less counts as failure.
				Doctor doc = Laoye.getCurrentDoctorById(doctor.doctor_id);
				long result;
				if (doc == null) {
					result = DD.saveSingle(doctor);
				} else {
					ContentValues values = DD.getContentValuesByEntity(doctor,
							false);
					result = DD.update(Doctor.class, values,
							"doctor_id = ?",
							new String[] { String.valueOf(doctor.doctor_id) });
				}

				if (result > 0) {

					try {
						// Keeps the in-memory user and the stored preferences in line with the
						// updated doctor; a JSONException here is only logged and the success path
						// continues.
						UserInfoCache.getInstance().getUser()
								.setDoctorname(doctor.doctor_name);
						SharePreferencesOperator.GetInstance().updateCurDoc(
								context, doctor);
						SharePreferencesOperator.GetInstance().updateUserInfo(
								context, UserInfoCache.getInstance().getUser());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					T.showToast("修改成功", 1);
					Intent intent = new Intent();
					// Returns result code 1 with extra return set to true so the calling screen
					// knows the data changed.
					intent.putExtra("return", "true");
					((Activity) context).setResult(1, intent);
					((Activity) context).finish();
				} else {
					T.showToast("修改失败", 1);
				}
			} else {

				T.showToast("修改失败", 1);
			}
		}
	};
}
