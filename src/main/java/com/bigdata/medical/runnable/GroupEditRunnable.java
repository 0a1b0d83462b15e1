/*
 * Renames an existing group. run() rebuilds the full group record with the given ckeyid and name,
 * the current doctor, a fixed description text and the current time, then posts it as the
 * DataEntity field to the groups edit action. The asynchronous reply is reported to the handler as
 * what -1 for Code 200 with the exact success text, and as what 0 otherwise.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.entity.GroupAddReturnEntity;
import com.bigdata.medical.entity.GroupEditEntity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;

import java.sql.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupEditRunnable implements Runnable {
	private Handler mHandler;
	private String ckeyid;
	private String group_name;

	public GroupEditRunnable(Handler mHandler, String ckeyid, String group_name) {
		this.mHandler = mHandler;
		this.ckeyid = ckeyid;
		this.group_name = group_name;
	}

	@Override
	public void run() {
		try {
			long now = System.currentTimeMillis();
			Date mDate = new java.sql.Date(now);
			Utils.formatShortDateTime(mDate);
			String src2 = Utils.formatLongDateTime(mDate);
			// The doctor id here is read when run() executes, unlike the constructor-time lookups
			// in the other group runnables.
			String doctor_id = UserInfoCache.getInstance().getUser().getId();
			GroupEditEntity mGroupEditEntity = new GroupEditEntity();
			// keyId is sent as 1 for every edit.
			mGroupEditEntity.setKeyId(1);
			mGroupEditEntity.setGroup_name(group_name);
			mGroupEditEntity.setGroup_descrption("分组描述");
			mGroupEditEntity.setDoctor_id(doctor_id);
			mGroupEditEntity.setCkeyid(ckeyid);
			mGroupEditEntity.setSync_time(src2);
			// Creation time is also set to now, so the edit submits the current time for both
			// fields rather than the group's earlier creation time.
			mGroupEditEntity.setCreation_time(src2);
			mGroupEditEntity.setData_flag(0);

			String json = new Gson().toJson(mGroupEditEntity);
			String url = HttpRequest.hisURL
					+ "GroupsHandler.ashx?action=edit";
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
					// Errors and cancels are only logged, and no message reaches the handler.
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
					if (mAddGroupReturnEntity.getCode() == 200
							&& mAddGroupReturnEntity.getResult().equals(
									"操作成功！")) {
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
