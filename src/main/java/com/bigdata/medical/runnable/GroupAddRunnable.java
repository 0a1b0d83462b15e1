/*
 * Creates a new group for a doctor. It builds a group record with a fresh ckeyid, a fixed
 * description text and the current time as both sync and creation time, serialises it with Gson,
 * and posts it as the DataEntity field to the groups add action. The reply is handled
 * asynchronously in onSuccess and mapped to one of three handler messages. Network errors and
 * cancels are only logged.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.entity.GroupAddEntity;
import com.bigdata.medical.entity.GroupAddReturnEntity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;

import java.sql.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupAddRunnable implements Runnable {
	private Handler mHandler;
	private String doctor_id;
	private String group_name;

	public GroupAddRunnable(Handler mHandler, String doctor_id,
			String group_name) {
		this.mHandler = mHandler;
		this.doctor_id = doctor_id;
		this.group_name = group_name;
	}

	@Override
	public void run() {
		try {
			long now = System.currentTimeMillis();
			Date mDate = new java.sql.Date(now);
			String src2 = Utils.formatLongDateTime(mDate);

			GroupAddEntity mAddGroupEntity = new GroupAddEntity();
			mAddGroupEntity.setGroup_name(group_name);
			mAddGroupEntity.setGroup_descrption("分组描述");
			mAddGroupEntity.setDoctor_id(doctor_id);
			// A new ckeyid is generated on every run, so running the same instance twice submits
			// two distinct group records.
			mAddGroupEntity.setCkeyid(Utils.CreateCKeyId());
			mAddGroupEntity.setSync_time(src2);
			mAddGroupEntity.setCreation_time(src2);
			mAddGroupEntity.setData_flag(0);
			Log.e("json", mAddGroupEntity.toString());

			String json = new Gson().toJson(mAddGroupEntity);
			Log.e("json", json);
			String url = HttpRequest.hisURL
					+ "GroupsHandler.ashx?action=add";
			Log.e("json", url);
			RequestParams mRequestParams = new RequestParams(url);
			mRequestParams.addBodyParameter("DataEntity",
					json);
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
					// Code 200 with the exact success text gives what -1, and Code 202 gives what
					// 0 carrying the server's Result text. Anything else, e.g. 200 with another
					// text or 500, gives what 1.
					if (mAddGroupReturnEntity.getCode() == 200
							&& mAddGroupReturnEntity.getResult().equals("操作成功！")) {
						mHandler.sendMessage(mHandler.obtainMessage(-1));
					} else if (mAddGroupReturnEntity.getCode() == 202) {
						mHandler.sendMessage(mHandler.obtainMessage(0,
								mAddGroupReturnEntity.getResult()));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(1));
					}
				}
			});
		} catch (Exception e) {
			Log.e("错误", String.valueOf(e.getMessage()));
		}

	}

}
