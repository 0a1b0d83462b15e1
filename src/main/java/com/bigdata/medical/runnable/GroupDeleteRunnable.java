/*
 * Deletes one group by its ckeyid. The id is posted to the groups delete action, and the
 * asynchronous reply is parsed into a GroupAddReturnEntity. Code 200 with the exact success text
 * sends what -1, and any other parsed reply sends what 0.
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

public class GroupDeleteRunnable implements Runnable {
	private Handler mHandler;
	private String ckeyid;

	public GroupDeleteRunnable(Handler mHandler, String ckeyid) {
		this.mHandler = mHandler;
		this.ckeyid = ckeyid;
	}

	@Override
	public void run() {
		try {

			String url = HttpRequest.hisURL
					+ "GroupsHandler.ashx?action=delete";
			RequestParams mRequestParams = new RequestParams(url);
			mRequestParams.addBodyParameter("ckeyid", ckeyid);
			x.http().post(mRequestParams, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cancelledException) {
					Log.e("CancelledException", cancelledException + "");
				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					// Network failures and cancellation are only logged, so the handler hears back
					// only for replies that reach onSuccess.
					Log.e("Throwable", throwable + "");
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					Log.e("onSuccess", result + "");
					Gson mGson = new Gson();
					// If the reply is not valid JSON, Gson throws inside this callback, which runs
					// outside the try block in run().
					GroupAddReturnEntity mAddGroupReturnEntity = mGson
							.fromJson(result, GroupAddReturnEntity.class);
					if (mAddGroupReturnEntity.getCode() == 200
							&& mAddGroupReturnEntity.getResult().equals("操作成功！")) {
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
