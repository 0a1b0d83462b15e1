/*
 * Shows the signed-in user's new-friend notifications in a list. onCreate sets up the title bar
 * and list, then calls downList, which builds a URL from HttpRequest.hisURL and the cached user
 * id, fetches it, parses the JSON into DortorNewFriendEntity and binds its result list to a new
 * ActivityDoctorNewFriendAdapter. That adapter is given mHandler. A what -1 message carrying a
 * doctor id starts getDoctorById on a worker thread, which queries that doctor and hands it to
 * DD.saveSingle. It then reports through result_handler, whose what -1 clears the list and
 * downloads it again.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.ActivityDoctorNewFriendAdapter;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.entity.DoctorNewFrientResult;
import com.bigdata.medical.entity.DortorNewFriendEntity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DortorNewFriendActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener {

	protected TitleBar mTitleBar;
	/**
	 * Starts empty and is replaced by the parsed result list on each successful download, so it
	 * holds whatever the latest response returned.
	 */
	private List<DoctorNewFrientResult> mResultEntities=new ArrayList<>();
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drotor_new_friend);
		mTitleBar=(TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText("新的好友");
		mTitleBar.setLeftBack();
		mListView=(ListView) findViewById(R.id.introducer_info_list_view);
		mListView.setOnItemClickListener(this); 
		downList();
	}

	private void downList() {
		// The catch below only covers building and issuing the request. Failures of the request
		// itself arrive later at onError or onCancelled, which show a toast.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// With a user id of 42 the URL ends in
					// "NotificationFriendHandler.ashx?action=getdata&uid=42". If no user is
					// cached, the exception is caught below and only printed.
					String strurl = new StringBuilder(String.valueOf(HttpRequest.hisURL))
					.append("NotificationFriendHandler.ashx?action=getdata")
					.append("&uid=")
					.append(UserInfoCache.getInstance().getUser().getId()).toString();
					RequestParams mRequestParams = new RequestParams(strurl);
					x.http().get(mRequestParams, new CommonCallback<String>() {

						@Override
						public void onCancelled(CancelledException cex) {
							  Toast.makeText(DortorNewFriendActivity.this, "联网失败", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							  Toast.makeText(DortorNewFriendActivity.this, "联网失败", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onSuccess(String result) {
							Gson mGson=new Gson();
							DortorNewFriendEntity mDortorNewFriendEntity=mGson.fromJson(result, DortorNewFriendEntity.class);
							// The parsed list replaces the field outright, not merged, so a reload
							// through result_handler shows only the new response.
							mResultEntities=mDortorNewFriendEntity.getResult();
							// A fresh adapter is built on every response, so either branch below
							// sets that same new adapter on the list.
							ActivityDoctorNewFriendAdapter mActivityDoctorNewFriendAdapter=new ActivityDoctorNewFriendAdapter(mResultEntities,DortorNewFriendActivity.this,mHandler);
							if(mActivityDoctorNewFriendAdapter==null){
								mActivityDoctorNewFriendAdapter=new ActivityDoctorNewFriendAdapter(mResultEntities,DortorNewFriendActivity.this,mHandler);
								mListView.setAdapter(mActivityDoctorNewFriendAdapter);
							}else{
								mListView.setAdapter(mActivityDoctorNewFriendAdapter);
							}
						}
						
					});
				} catch (Exception e) {
					System.err.println(e);
				}
			}
		}).start();
		
	}

	/**
	 * Row clicks have no effect here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
	}

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The message's obj must be the doctor id as a String, because the cast below fails
			// otherwise.
			case -1:
				//获取医生资料		
				String intr_id = (String) msg.obj;				
				getDoctorById get_doctor=new getDoctorById(intr_id);
				new Thread(get_doctor).start();
				break;						
			default:
				break;
			}
		}
	};
	/**
	 * Only what -1 triggers a reset and a fresh download. Messages with any other what, including
	 * the 0 that getDoctorById always sends last, are ignored.
	 */
	Handler result_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==-1)
			{
				mResultEntities=new ArrayList<>();
				downList();
			}
		};
	};
	class getDoctorById implements Runnable {
		String doctor_id;

		public getDoctorById(String intr_id) {
			super();
			this.doctor_id = intr_id;
		}

		@Override
		public void run() {
			try {
				// The id must parse as a long. A non-numeric id throws here and ends in the catch
				// below.
				String res = com.bigdata.medical.utils.HttpRequest.QueryDoctorByid(Long
						.valueOf(this.doctor_id));
				JSONObject rs = new JSONObject(res);
				// Only Code "200" parses Result as a JSON array of Doctor. Just the first entry is
				// used, and it is tagged with the current user's id before DD.saveSingle.
				if (rs.getString("Code").contentEquals("200")) {
					Gson gson = new Gson();
					List<Doctor> list = gson
							.fromJson(rs.getString("Result"),
									new TypeToken<List<Doctor>>() {
									}.getType());
					if(list!=null&&list.size()>0)
					{
						Doctor user = list.get(0);
						user.user_id = UserInfoCache.getInstance()
								.getUser().getId();
						DD.saveSingle(user);
						// 发送正确的信息到handler
						result_handler.sendMessage(result_handler
								.obtainMessage(-1, rs.getString("Result")));
					}					
				}
				// A what 0 message follows in every case that gets this far, even after the -1
				// above.
				result_handler.sendMessage(result_handler
						.obtainMessage(0, rs.getString("Result")));				
			} catch (Exception e) {
				// A non-JSON reply, a missing Code or Result key, or a bad id all land here as
				// what 0, which result_handler ignores.
				result_handler.sendMessage(result_handler
						.obtainMessage(0, "获取介绍人失败"));					
			}
		}
	}
}
