/*
 * Requests the group list for one doctor and patient pair. The doctor_id and patient_id are sent
 * with a GET to the group-patient map action, and the JSON reply is parsed into a
 * GroupNameByPatientAndDoctorEntitiy. On Code 200 that whole entity goes to the handler as what
 * -1, and other codes give an empty what 0.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.entity.GroupNameByPatientAndDoctorEntitiy;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.UserInfoCache;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupByPatientAndDoctorRunnable implements Runnable {
	private Handler mHandler;
	private String patient_id;
	private String doctor_id;

	public GroupByPatientAndDoctorRunnable(Handler mHandler, String patient_id) {
		this.mHandler = mHandler;
		this.patient_id = patient_id;
		// The doctor id comes from the user cache at construction time, so it reflects whoever was
		// logged in when the runnable was created.
		this.doctor_id = UserInfoCache.getInstance().getUser().getId();
	}

	@Override
	public void run() {
		try {
			String url = HttpRequest.hisURL
					+ "GroupPatientMapHandler.ashx?action=GroupListByDoctorIdAndPatientId";
			Log.e("id", doctor_id + "----" + patient_id);
			RequestParams mRequestParams = new RequestParams(url);
			mRequestParams.addBodyParameter("doctor_id", doctor_id);
			mRequestParams.addBodyParameter("patient_id", patient_id);
			// The call returns immediately, and the outcome is delivered only through the callback
			// below.
			x.http().get(mRequestParams, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cancelledException) {
					Log.e("CancelledException", cancelledException + "");
				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					// On errors or cancellation nothing is sent to the handler, so the caller
					// receives no message for those cases.
					Log.e("Throwable", throwable + "");
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					Log.e("onSuccess", result + "");
					Gson mGson = new Gson();
					GroupNameByPatientAndDoctorEntitiy mGroupNameByPatientAndDoctorEntitiy = mGson
							.fromJson(result,
									GroupNameByPatientAndDoctorEntitiy.class);
					Log.e("onSuccess", mGroupNameByPatientAndDoctorEntitiy+"");
					if (mGroupNameByPatientAndDoctorEntitiy.getCode() == 200) {
						mHandler.sendMessage(mHandler.obtainMessage(-1,
								mGroupNameByPatientAndDoctorEntitiy));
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
