/*
 * Deletes a message by key id through an xUtils POST to the deleteMsg action under
 * HttpRequest.hisURL. run only queues the request, and the reply arrives in the callback. The
 * callback sends what -1 when the parsed code is 200 and the Result equals the fixed success text,
 * and what 0 otherwise.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.entity.GroupAddReturnEntity;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class YiDuMessageDeleteRunnable implements Runnable {

	private int keyId;

	private Handler mHandler;

	public YiDuMessageDeleteRunnable(Handler handler, int keyId) {
		mHandler = handler;
		this.keyId = keyId;
	}

	@Override
	public void run() {
		try {
			String hisurlpre = HttpRequest.hisURL;
			String json = hisurlpre+"DoctorMessageHandler.ashx?action=deleteMsg";
			Log.e("keyId",keyId+"");
			Log.e("json",json);
			RequestParams mRequestParams = new RequestParams(json);
			mRequestParams.addBodyParameter("keyId", keyId+"");
			// x.http().post is asynchronous, so the catch below covers only building the request;
			// errors and cancellations reach the callbacks, which log them without messaging the
			// handler.
			x.http().post(mRequestParams, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException arg0) {
					Log.e("CancelledException", arg0+"");
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					Log.e("Throwable", arg0+"");
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					Log.e("onSuccess", arg0+"");
					Gson mGson = new Gson();
					GroupAddReturnEntity mAddGroupReturnEntity = mGson
							.fromJson(arg0, GroupAddReturnEntity.class);
					if (mAddGroupReturnEntity.getCode() == 200&& mAddGroupReturnEntity.getResult().equals("操作成功！")) {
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
