/*
 * Activity that lists a doctor's patient groups, lets the doctor add a group through a dialog and
 * delete one after a long press, and opens a group's patients on a tap. downList fetches the list
 * with an xUtils GET on a background thread, parses it with Gson and replaces both the backing
 * list and the adapter. Adding and deleting run GroupAddRunnable and GroupDeleteRunnable on new
 * threads, each given a handler. When that handler receives code -1, it closes the dialog and
 * calls downList again.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.MyPatientGroupAdapter;
import com.bigdata.medical.entity.MyPatientGroupEntity;
import com.bigdata.medical.entity.MyPatientGroupResultEntity;
import com.bigdata.medical.runnable.GroupAddRunnable;
import com.bigdata.medical.runnable.GroupDeleteRunnable;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 医生我的分组页面
 */
public class GroupActivity extends FragmentActivity implements OnClickListener, OnItemLongClickListener,
		OnItemClickListener {
	protected TitleBar mTitleBar;
	private ListView mListView;

	private Dialog mNewGroup;
	private EditText mEditText;
	private Button mButtonCancel, mButtonOk;

	/**
	 * Holds the group list that item positions refer to. Each successful load replaces this
	 * reference rather than editing it, so the click handlers read the same list the adapter
	 * shows.
	 */
	private List<MyPatientGroupResultEntity> mMyPatientGroupResultEntities = new ArrayList<MyPatientGroupResultEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patient_group);

		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText("我的分组");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.addgroup);
		mListView = (ListView)findViewById(R.id.activity_patient_list_view);

		mTitleBar.setRightClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				newFolder();
			}
		});

		// 下载列表
		downList();
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	/**
	 * Builds a new dialog on every call and rebinds mEditText and both buttons to this activity's
	 * onClick, overwriting the dialog from any earlier call.
	 */
	public void newFolder() {
		mNewGroup = new Dialog(this);
		View v = View.inflate(this, R.layout.dialog_my_group_add, null);
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mNewGroup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mNewGroup.setContentView(v);
		mEditText = (EditText) v.findViewById(R.id.new_group_name);
		mButtonCancel = (Button) v.findViewById(R.id.new_group_cancel);
		mButtonOk = (Button) v.findViewById(R.id.new_group_ok);
		mButtonCancel.setOnClickListener(this);
		mButtonOk.setOnClickListener(this);
		mNewGroup.show();
	}

	@Override
	public void onClick(View v) {
		// Only the add dialog's two buttons use this listener, because the title bar has its own.
		// That makes the cast to Button hold.
		Button mButton = (Button) v;
		switch (mButton.getId()) {
		case R.id.new_group_cancel:
			mEditText.setText("");
			mNewGroup.cancel();
			break;
		// Any id other than cancel, which means the OK button, tries to create the group.
		default:
			// The name is trimmed first, so "  abc " is checked and sent as "abc".
			final String name = mEditText.getText().toString().trim();
			if (!groupIsOk(name)) {
				break;
			}
			String doctor_id = UserInfoCache.getInstance().getUser().getId();
			GroupAddRunnable mAddGroupRunnable = new GroupAddRunnable(mHandler, doctor_id, name);
			// The request runs off the main thread and the dialog stays open. mHandler closes it
			// only when the create succeeds.
			new Thread(mAddGroupRunnable).start();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shown list stays until the reload's result replaces it.
		downList();
	}

	/**
	 * 下载数据列表
	 */
	private void downList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With a doctor id of 7, this gives hisURL +
					// "GroupsHandler.ashx?action=GroupListByDoctorId&doctor_id=7".
					String uri = HttpRequest.hisURL + "GroupsHandler.ashx" + "?" + "action" + "="
							+ "GroupListByDoctorId" + "&" + "doctor_id" + "="
							+ UserInfoCache.getInstance().getUser().getId();
					RequestParams mRequestParams = new RequestParams(uri);
					x.http().get(mRequestParams, new CommonCallback<String>() {

						@Override
						public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
							Toast.makeText(GroupActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							Toast.makeText(GroupActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onSuccess(String result) {
							Gson mGson = new Gson();
							MyPatientGroupEntity mMyPatientGroupEntity = mGson.fromJson(result,
									MyPatientGroupEntity.class);
							// Swapping the field before building the adapter keeps onItemClick
							// positions in step with the rows just shown.
							mMyPatientGroupResultEntities = mMyPatientGroupEntity.getResult();
							MyPatientGroupAdapter mActivityDoctorNewFriendAdapter = new MyPatientGroupAdapter(
									mMyPatientGroupResultEntities, GroupActivity.this);
							if (mActivityDoctorNewFriendAdapter == null) {
								mActivityDoctorNewFriendAdapter = new MyPatientGroupAdapter(
										mMyPatientGroupResultEntities, GroupActivity.this);
								mListView.setAdapter(mActivityDoctorNewFriendAdapter);
							} else {
								// A fresh adapter is set on every successful load, so the list
								// view always shows the latest result.
								mListView.setAdapter(mActivityDoctorNewFriendAdapter);
							}

						}
					});
				} catch (Exception e) {
					// Exceptions thrown while building or sending the request are only printed and
					// show no toast to the user.
					System.err.println(e);
				}
			}
		}).start();
	}

	/**
	 * Reads the codes sent back after a create: -1 means success, so it closes the add dialog and
	 * reloads the list. 0 means the name already exists, and the dialog stays open for a new name.
	 * Any other code is treated as a network failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				mNewGroup.cancel();
				Toast.makeText(GroupActivity.this, "创建成功！", Toast.LENGTH_SHORT).show();
				downList();
				break;
			case 0:
				Toast.makeText(GroupActivity.this, "分组名不能重复！", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(GroupActivity.this, "创建失败，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped row's position in mMyPatientGroupResultEntities.
		String name = mMyPatientGroupResultEntities.get(arg2).getGroup_name();
		String ckeyid = mMyPatientGroupResultEntities.get(arg2).getCkeyid();
		Log.e("name", name);
		Intent mIntent = new Intent();
		mIntent.putExtra("name", name);
		mIntent.putExtra("ckeyid", ckeyid);
		// GroupPatientActivity receives the group's name and ckeyid as the "name" and "ckeyid"
		// extras.
		mIntent.setClass(this, GroupPatientActivity.class);
		startActivity(mIntent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The key is stored before the dialog is shown. The OK listener reads cheyId only when it
		// is clicked, so the one reused dialog deletes whichever group was long-pressed last.
		cheyId = mMyPatientGroupResultEntities.get(arg2).getCkeyid();
		deleteGroup();
		// Returning true consumes the long press, so onItemClick does not also open the group.
		return true;
	}

	private Dialog mDeleteNewGroup;
	private Button mDeleteButtonCancel, mDeleteButtonOk;
	private EditText mDeleteEditText;
	private String cheyId = null;

	public void deleteGroup() {
		// The dialog and its listeners are created once, on the first long press. Later calls just
		// show the same dialog again.
		if (mDeleteNewGroup == null) {
			mDeleteNewGroup = new Dialog(this);
			View v = View.inflate(this, R.layout.dialog_my_group_delete, null);
			LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mDeleteNewGroup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDeleteNewGroup.setContentView(v);
			mDeleteButtonCancel = (Button) v.findViewById(R.id.new_group_cancel);
			mDeleteButtonOk = (Button) v.findViewById(R.id.new_group_ok);
			mDeleteButtonCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDeleteNewGroup.cancel();
				}
			});
			mDeleteButtonOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes by key alone; the outcome arrives at mDeleteHandler.
					GroupDeleteRunnable mGroupDeleteRunnable = new GroupDeleteRunnable(mDeleteHandler, cheyId);
					new Thread(mGroupDeleteRunnable).start();
				}
			});
		}

		mDeleteNewGroup.show();
	}

	/**
	 * length() counts UTF-16 units, so a ten-character Chinese name passes and an eleven-character
	 * one fails. An empty or all-space name has already been trimmed to "" and is rejected here.
	 */
	private boolean groupIsOk(String name) {
		if(TextUtils.isEmpty(name)) {
			Toast.makeText(this, "分组名不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(name.length() > 10) {
			Toast.makeText(this, "分组名字数过多！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * -1 closes the delete dialog and reloads the list. Any other code shows a failure toast and
	 * leaves the dialog open so the delete can be tried again.
	 */
	private Handler mDeleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				mDeleteNewGroup.cancel();
				downList();
				break;
			default:
				Toast.makeText(GroupActivity.this, "操作失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
