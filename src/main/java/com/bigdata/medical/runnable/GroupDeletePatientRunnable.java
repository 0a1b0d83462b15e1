/*
 * Removes the checked patient-group links. run() joins the ckeyid of each checked entry into a
 * comma-separated list and sends it as one ckeyid parameter with a GET to the delete action. On
 * Code 200 with the exact success text the handler gets what -1 with the removed entities, and
 * otherwise what 0 with their ckeyids.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.entity.GroupAddReturnEntity;
import com.bigdata.medical.entity.MyGroupPatientResultEntity;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupDeletePatientRunnable implements Runnable {
	private Handler mHandler;
	private List<MyGroupPatientResultEntity> patients;
	/**
	 * mList holds the selected ckeyids and patients1 the matching entities. Both are filled in
	 * run() and not cleared there, so a second run of one instance appends to the first run's
	 * entries.
	 */
	private List<String> mList = new ArrayList<String>();
	private List<MyGroupPatientResultEntity> patients1 = new ArrayList<MyGroupPatientResultEntity>();

	public GroupDeletePatientRunnable(Handler mHandler,
			List<MyGroupPatientResultEntity> patients) {
		this.mHandler = mHandler;
		this.patients = patients;
		mList.clear();
		patients1.clear();
	}

	@Override
	public void run() {
		try {
			String url = HttpRequest.hisURL
					+ "GroupPatientMapHandler.ashx?action=delete";
			Log.e("sb", url);
			RequestParams mRequestParams = new RequestParams(url);
			StringBuilder sb = new StringBuilder();
			for (MyGroupPatientResultEntity de : patients) {
				if (de.isCkecked()) {
					// For example, checked ids a and b build a,b, here, and the trailing comma is
					// removed below to give a,b.
					sb.append(de.getCkeyid() + ",");
					mList.add(de.getCkeyid());
					patients1.add(de);
				}
			}
			// With nothing checked the builder is empty, so this call throws, and the catch logs
			// it without messaging the handler.
			sb.deleteCharAt(sb.length() - 1);
			Log.e("sb", sb.toString());
			Log.e("mList", mList + "");
			Log.e("patients", patients + "");
			mRequestParams.addBodyParameter("ckeyid", sb.toString());
			x.http().get(mRequestParams, new Callback.CommonCallback<String>() {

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
					if (mAddGroupReturnEntity.getCode() == 200
							&& mAddGroupReturnEntity.getResult().equals("删除成功！")) {
						mHandler.sendMessage(mHandler.obtainMessage(-1,patients1));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(0, mList));
					}
				}

			});
		} catch (Exception e) {
			Log.e("错误", String.valueOf(e.getMessage()));
		}

	}

}
