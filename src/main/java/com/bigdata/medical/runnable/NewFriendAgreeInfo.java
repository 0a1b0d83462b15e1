/*
 * Approves a pending introducer link for a doctor and reports the result through a Handler. run
 * puts doctor_id and intr_id into an entity, serialises it with Gson, appends that JSON to the
 * approve URL as the DataEntity query value, and posts it with the xUtils HTTP client. The reply
 * arrives later in onSuccess, so run returns before the outcome is known. Only a reply with code
 * 200 and a Result equal to the fixed confirmation text posts what -1 carrying intr_id; any other
 * reply posts what 0.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.entity.DoctorNewFriendAgreeEntity;
import com.bigdata.medical.entity.DortorNewFriendResultEntity;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewFriendAgreeInfo implements Runnable {
	private String doctor_id;
	private String intr_id;

	Handler result_handler;

	public NewFriendAgreeInfo(Handler result_handler, String doctor_id,String intr_id) {
		Log.e("NewFriendAgreeInfo", "2222222");
		this.result_handler = result_handler;
		this.doctor_id = doctor_id;
		this.intr_id = intr_id;
		Log.e("NewFriendAgreeInfo", intr_id);
	}

	@Override
	public void run() {
		try {
			Log.e("NewFriendAgreeInfo", "333333");
			DoctorNewFriendAgreeEntity mDoctorNewFriendAgreeEntity = new DoctorNewFriendAgreeEntity();
			mDoctorNewFriendAgreeEntity.setDoctor_id(doctor_id);
			mDoctorNewFriendAgreeEntity.setIntr_id(intr_id);
			Log.e("NewFriendAgreeInfo", "4444444");
			String json = new Gson().toJson(mDoctorNewFriendAgreeEntity); // 转成字符串json字符串
			Log.e("NewFriendAgreeInfo", json);
			// The whole entity travels in the DataEntity query parameter, not as separate form
			// fields.
			String rs = HttpRequest.hisURL + "DoctorIntroducerMapHandler.ashx?action=approve&DataEntity=" + json;
			Log.e("NewFriendAgreeInfo", rs);
			RequestParams mRequestParams = new RequestParams(rs);
			x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					// 处理结果
					Gson mGson = new Gson();
					// This parsing runs in the callback after run has already returned, so
					// exceptions thrown here do not reach the catch below.
					DortorNewFriendResultEntity res = mGson.fromJson(result, DortorNewFriendResultEntity.class);
					if (res.getCode() == 200
							&& res.getResult().equals("通过成功")) {
						Log.e("NewFriendAgreeInfo", "55555555555");
						// intr_id is sent back as the message object so the receiver knows which
						// request was approved.
						result_handler.sendMessage(result_handler
								.obtainMessage(-1, intr_id));
					} else {
						Log.e("NewFriendAgreeInfo", "66666666666");
						result_handler.sendMessage(result_handler
								.obtainMessage(0));
					}
				}

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
				}

				@Override
				public void onFinished() {
				}
			});
		} catch (Exception e) {
			// Only exceptions raised while building and queuing the request end up here.
			Log.e("错误", String.valueOf(e.getMessage()));
		}
	}
}
