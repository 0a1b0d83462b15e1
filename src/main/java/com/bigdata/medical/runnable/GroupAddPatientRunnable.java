/*
 * Adds the checked patients from a list to one group. Each checked entry becomes a JSON object
 * with the group, doctor and patient ids and a shared timestamp. The objects are joined into one
 * JSON array, which is posted as the DataEntity form field. The post is asynchronous, so run()
 * returns at once and the result arrives later in onSuccess: what -1 only for Code 200 with the
 * exact success text, otherwise what 0. Errors, cancels and exceptions are only logged.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.entity.GroupAddPatientEntity;
import com.bigdata.medical.entity.GroupAddReturnEntity;
import com.bigdata.medical.ui.PatientActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;

import java.sql.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupAddPatientRunnable implements Runnable {

	private Handler mHandler;
	private String group_name;
	private String group_ckeyid;
	private String doctor_id;
	private List<PatientActivity.CM> patients;

	public GroupAddPatientRunnable(Handler mHandler, String group_name,
			String group_ckeyid, List<PatientActivity.CM> patients) {
		this.mHandler = mHandler;
		this.group_name = group_name;
		this.group_ckeyid = group_ckeyid;
		Log.e("group_ckeyid", group_ckeyid);
		this.patients = patients;
		// The doctor id is read from the user cache when the runnable is built, not when it runs.
		this.doctor_id = UserInfoCache.getInstance().getUser().getId();
	}

	@Override
	public void run() {
		try {
			long now = System.currentTimeMillis();
			Date mDate = new java.sql.Date(now);
			Utils.formatShortDateTime(mDate);
			// One timestamp serves as both sync and creation time for every row in the batch.
			String src2 = Utils.formatLongDateTime(mDate);

			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (PatientActivity.CM pa : patients) {
				// Unchecked patients are skipped and add nothing to the array.
				if (pa.p.isChecked()) {

					GroupAddPatientEntity mGroupAddPatientEntity = new GroupAddPatientEntity();
					mGroupAddPatientEntity.setGroup_name(group_name);
					mGroupAddPatientEntity.setGroup_id(group_ckeyid);
					mGroupAddPatientEntity.setDoctor_id(doctor_id);
					mGroupAddPatientEntity.setPatient_id(pa.p.ckeyid);
					mGroupAddPatientEntity.setPatient_name(pa.p.patient_name);
					mGroupAddPatientEntity.setSync_time(src2);
					mGroupAddPatientEntity.setCreation_time(src2);
					mGroupAddPatientEntity.setData_flag(1);
					mGroupAddPatientEntity.setIspublic(1);

					String json = new Gson().toJson(mGroupAddPatientEntity);
					sb.append(json + ",");
				}

			}
			// 去掉最后一个逗号
			sb.deleteCharAt(sb.length() - 1);
			// This closes the array once the trailing comma has been dropped, e.g. two checked
			// patients give [{...},{...}].
			sb.append("]");
			Log.e("sb", sb.toString());
			String url = HttpRequest.hisURL
					+ "GroupPatientMapHandler.ashx?action=add";
			Log.e("json", url);

			RequestParams mRequestParams = new RequestParams(url);
			mRequestParams.addBodyParameter("DataEntity", sb.toString());
			x.http().post(mRequestParams, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cancelledException) {
					Log.e("CancelledException", cancelledException + "");
				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					Log.e("Throwable", throwable + "");
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					Log.e("onSuccess", result + "");
					Gson mGson = new Gson();
					GroupAddReturnEntity mAddGroupReturnEntity = mGson
							.fromJson(result, GroupAddReturnEntity.class);
					// Any other reply, including Code 200 with a different text, maps to what 0.
					if (mAddGroupReturnEntity.getCode() == 200
							&& mAddGroupReturnEntity.getResult().equals(
									"添加成功！")) {
						mHandler.sendMessage(mHandler.obtainMessage(-1));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(0));
					}
				}

			});
		} catch (Exception e) {
			Log.e("错误", String.valueOf(e.getMessage()));
		}
	}

}
