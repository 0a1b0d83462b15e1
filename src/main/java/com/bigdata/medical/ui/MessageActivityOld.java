/*
 * Shows a three-tab message screen (inbound transfers, outbound transfers, friend messages) and
 * keeps each tab's data in step with the server. Switching tabs shows the rolling dialog and
 * starts a worker Runnable. The Runnable reads a JSON reply with fields "Code" and "Result",
 * parses "Result" with Gson into a list field, and posts a result code to a main-thread Handler.
 * That Handler merges rows into local storage, refreshes the views and dismisses the dialog.
 * Worker threads and handlers share the list fields, `code` and `intr`. Confirmations from
 * DefaultDialog arrive over EventBus, which stays registered from onCreate until onDestroy.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.FriendMsgAdapter;
import com.bigdata.medical.adapter.TransferInMsgAdapter;
import com.bigdata.medical.adapter.TransferMsgAdapter;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.FriendMsg;
import com.bigdata.medical.db.HTTPInPatient;
import com.bigdata.medical.db.HTTPOutPatient;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.runnable.SyncClick;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.RollingDialogUtils;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.SyncUtils;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each Handler below is built on the thread that creates the activity, so handleMessage runs on
 * the UI thread while the Runnables run on plain Threads.
 */
@SuppressLint("HandlerLeak")
public class MessageActivityOld extends TabActivity {

	protected TitleBar mTitleBar;
	private TabHost tabHost;
	/**
	 * Each tag is also the tab's label; onCreate matches the "msg_type" intent extra against these
	 * strings to choose the opening tab.
	 */
	public static final String TAB_in = "转入患者";
	public static final String TAB_out = "转出患者";
	public static final String TAB_friend = "好友消息";
	/**
	 * Replaced as a whole by getFriendMsg on a worker thread and read afterwards by
	 * friend_handler.
	 */
	public List<FriendMsg> msg_friend_list = new ArrayList<FriendMsg>();
	/**
	 * The http lists hold the latest parsed server reply; the db lists are reloaded from Laoye
	 * after each merge and in LoadData.
	 */
	public List<HTTPInPatient> inpatient_http_list = new ArrayList<HTTPInPatient>();
	public List<HTTPInPatient> inpatient_db_list = new ArrayList<HTTPInPatient>();
	public List<HTTPOutPatient> outpatient_http_list = new ArrayList<HTTPOutPatient>();
	public List<HTTPOutPatient> outpatient_db_list = new ArrayList<HTTPOutPatient>();
	ListView listview_transfer;
	ListView listview_system;
	ListView listview_friend;
	/**
	 * Set by the delete thread in onEvent before it posts message 1, then read by friend_handler1.
	 */
	long code;
	public int QueryStatus;
	/**
	 * Assigned on the getDoctorById worker thread; read when handler gets message 2 and by the
	 * upload thread that handler starts.
	 */
	Introducer intr;
	boolean isExit;
	FriendMsgAdapter friendAdapter;
	TransferMsgAdapter transferAdapter;
	TransferInMsgAdapter InAdapter;
	@SuppressLint("HandlerLeak")
	Handler sync_handler = new Handler() {
		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			int result = msg.what;
		}
	};
	/**
	 * Handles getFriendMsg's result. It dismisses the dialog on every outcome, but only code -1 (a
	 * parsed, non-empty list) writes anything.
	 */
	Handler friend_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RollingDialogUtils.dismiss(MessageActivityOld.this);
			if (msg.what == -1) {
				for (int i = 0; i < msg_friend_list.size(); i++) {
					FriendMsg obj = msg_friend_list.get(i);
					// String.valueOf(long) is compared as text with the user id string. For
					// example, doctor_id 15 matches "15" but not "015".
					if (String.valueOf(obj.doctor_id).contentEquals(
							UserInfoCache.getInstance().getUser().getId())) {
						// Only a positive status is written. For example, for user 15, with
						// doctor_id 15, receiver_id 42 and status 1, the Doctor row where
						// doctor_id=42 and user_id=15 gets is_open=1.
						if (obj.getNotification_status() > 0) {
							ContentValues cv = new ContentValues();
							cv.put("is_open", obj.getNotification_status());
							DD.update(Doctor.class, cv, "doctor_id=? AND user_id=? ", new String[] {
									new StringBuilder(String.valueOf(obj.receiver_id)).toString(),
									new StringBuilder(String.valueOf(obj.doctor_id)).toString() });
						}
					}
				}
				// Friend messages are shown in listview_system, which sits in the TAB_friend tab
				// (widget_system).
				listview_system.setAdapter(friendAdapter);
			}
		}
	};
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler friend_handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (code == 200) {
					Toast.makeText(MessageActivityOld.this, "删除成功", 1000).show();
					new Thread(getFriendMsg).start();
					friendAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(MessageActivityOld.this, "删除失败，未获得数据。", 1000).show();
				}
			}
		}
	};
	Runnable getFriendMsg = new Runnable() {
		public void run() {
			try {
				String rs = HttpRequest.getFriendMsg(UserInfoCache.getInstance().getUser().getId());
				// Unwraps a "Result" that arrives as a quoted array string. For example,
				// {"Code":"200","Result":"[{..}]"} becomes {"Code":"200","Result":[{..}]}, so
				// getString("Result") yields array text that Gson can parse.
				if (rs.contains("\"[")) {
					rs = rs.replace("\"[", "[").replace("]\"", "]");
				}
				JSONObject res = new JSONObject(rs);
				// A Code other than "200", or a Result equal to the string "[]", posts 0. Missing
				// keys or bad JSON throw, are caught below, and also post 0.
				if (res.getString("Code").contentEquals("200") && !res.get("Result").equals("[]")) {
					msg_friend_list = new Gson().fromJson(res.getString("Result"),
							new TypeToken<List<FriendMsg>>() {
							}.getType());
					friend_handler.sendMessage(friend_handler.obtainMessage(-1));
				} else {
					friend_handler.sendMessage(friend_handler.obtainMessage(0));
				}
			} catch (Exception e) {
				Log.e("错误", String.valueOf(e.getMessage()));
				friend_handler.sendMessage(friend_handler.obtainMessage(0));
			}

		}
	};

	/**
	 * Message codes: -1 carries an approved FriendMsg and starts the doctor lookup; 1 starts a
	 * background sync; 0 carries text in obj that is shown as a toast.
	 */
	Handler result_handler = new Handler() {
		public void handleMessage(Message msg) {
			RollingDialogUtils.dismiss(MessageActivityOld.this);
			if (msg.what == -1) {
				// The status of this FriendMsg was already set to 1 by msgResult before it was
				// posted.
				FriendMsg obj = (FriendMsg) msg.obj;
				friendAdapter.notifyDataSetChanged();
				getDoctorById get_doctor = new getDoctorById(obj.doctor_id);
				new Thread(get_doctor).start();

			} else if (msg.what == 1) {
				new SyncUtils(completed_handler, MessageActivityOld.this).SyncRunPostBackground(false);
				Toast.makeText(MessageActivityOld.this, "好友通过成功", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 0) {
				Toast.makeText(MessageActivityOld.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		};
	};
	@SuppressLint("HandlerLeak")
	Handler completed_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(MessageActivityOld.this, "好友通过成功", 0).show();
			}
		}
	};
	/**
	 * Same fetch pattern as getFriendMsg, without the quote unwrapping; the reply is logged with
	 * the user id appended.
	 */
	Runnable inpatient = new Runnable() {
		public void run() {
			try {
				String rs = HttpRequest.inpatient(UserInfoCache.getInstance().getUser().getId());
				Log.i("rs",
						new StringBuilder(String.valueOf(rs)).append(
								UserInfoCache.getInstance().getUser().getId()).toString());
				JSONObject res = new JSONObject(rs);
				if (res.getString("Code").contentEquals("200") && !res.get("Result").equals("[]")) {
					inpatient_http_list = new Gson().fromJson(res.getString("Result"),
							new TypeToken<List<HTTPInPatient>>() {
							}.getType());
					inpatient_handler.sendMessage(inpatient_handler.obtainMessage(-1));
				} else {
					inpatient_handler.sendMessage(inpatient_handler.obtainMessage(0));
				}
			} catch (Exception e) {
				Log.e("错误", String.valueOf(e.getMessage()));
				inpatient_handler.sendMessage(inpatient_handler.obtainMessage(0));
			}

		}
	};
	@SuppressLint("HandlerLeak")
	Handler inpatient_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				// Called with 1 here and with 2 in outpatient_handler.
				Laoye.UpdateSyncTime(1);
				int i, j;
				ContentValues cv;
				boolean is_update;
				if (inpatient_http_list != null && inpatient_http_list.size() != 0) {
					for (i = 0; i < inpatient_http_list.size(); i++) {
						// The ckeyid is CreateCKeyId with the loop index appended.
						inpatient_http_list.get(i).setCkeyid(
								new StringBuilder(String.valueOf(Utils.CreateCKeyId())).append(i)
										.toString());
						inpatient_http_list.get(i).setUser_id(
								UserInfoCache.getInstance().getUser().getId());
						// Reloaded inside the outer loop, so a row saved for an earlier i is
						// compared against later server rows. Two server rows with the same
						// doctor_info_id therefore give one insert and then one update.
						inpatient_db_list = new Laoye().getInPatient();
						is_update = false;
						if (inpatient_db_list.size() != 0) {
							for (j = 0; j < inpatient_db_list.size(); j++) {
								// The update branch and the get(j) read below run for each local
								// row j.
								if (inpatient_db_list.size() > j) {
									cv = DD.getContentValuesByEntity(inpatient_http_list.get(i), false);
									// The stored count becomes server plus local. For example, a
									// server count of 3 and a matching local count of 5 write 8.
									cv.put("patient_count",
											inpatient_http_list.get(i).getPatient_count()
													+ inpatient_db_list.get(j).getPatient_count());
									// The id match applies only to positive ids; rows with id 0 or
									// less are matched by doctor_info_ckeyid instead.
									if (inpatient_http_list.get(i).getDoctor_info_id() > 0
											&& inpatient_http_list.get(i).getDoctor_info_id() == inpatient_db_list
													.get(j).getDoctor_info_id()) {
										DD.update(
												HTTPInPatient.class,
												cv,
												"doctor_info_id=?",
												new String[] { new StringBuilder(String.valueOf(inpatient_http_list
														.get(i).getDoctor_info_id())).toString() });
										// The inner loop has no break, so each matching local row
										// triggers its own update. Once is_update is true, this
										// server row is not inserted.
										is_update = true;
									} else {
										if (inpatient_http_list.get(i).doctor_info_ckeyid
												.equals(inpatient_db_list.get(j).doctor_info_ckeyid)) {
											DD.update(HTTPInPatient.class, cv, "doctor_info_ckeyid=?",
													new String[] {
															new StringBuilder(
																	String.valueOf(inpatient_http_list.get(i).doctor_info_ckeyid))
																	.toString() });
											is_update = true;
										}
									}

								}
							}
						}

						if (!is_update) {
							DD.saveSingle(inpatient_http_list.get(i));
						}
					}
				}
				// Reloads after all writes so the inbound adapter's data matches storage.
				inpatient_db_list = new Laoye().getInPatient();
				RollingDialogUtils.dismiss(MessageActivityOld.this);
				InAdapter.notifyDataSetChanged();
			} else {
				RollingDialogUtils.dismiss(MessageActivityOld.this);
			}
		}
	};
	/**
	 * Same fetch pattern for outbound transfers; it does not log and does not unwrap a quoted
	 * Result.
	 */
	Runnable outpatient = new Runnable() {
		public void run() {
			try {
				String rs = HttpRequest.outpatient(UserInfoCache.getInstance().getUser().getId());
				JSONObject res = new JSONObject(rs);
				if (res.getString("Code").contentEquals("200") && !res.get("Result").equals("[]")) {
					outpatient_http_list = new Gson().fromJson(res.getString("Result"),
							new TypeToken<List<HTTPOutPatient>>() {
							}.getType());
					outpatient_handler.sendMessage(outpatient_handler.obtainMessage(-1));
				} else {
					outpatient_handler.sendMessage(outpatient_handler.obtainMessage(0));
				}
			} catch (Exception e) {
				Log.e("错误", String.valueOf(e.getMessage()));
				outpatient_handler.sendMessage(outpatient_handler.obtainMessage(0));
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler outpatient_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				Laoye.UpdateSyncTime(2);
				int i;
				ContentValues cv;
				boolean is_update;
				if (outpatient_http_list != null && outpatient_http_list.size() != 0) {
					i = 0;
					for (HTTPOutPatient http_msg : outpatient_http_list) {
						// The suffix starts at 1 because of ++i. For example, if CreateCKeyId
						// yields X, the rows get X1, X2 and so on, whereas the inbound loop starts
						// at X0.
						http_msg.setCkeyid(new StringBuilder(String.valueOf(Utils.CreateCKeyId()))
								.append(++i).toString());
						http_msg.setUser_id(UserInfoCache.getInstance().getUser().getId());
						// Reloaded per server row, as in the inbound merge, so rows saved earlier
						// in this loop can be matched.
						outpatient_db_list = new Laoye().getOutPatient();
						is_update = false;
						if (outpatient_db_list != null && outpatient_db_list.size() > 0) {
							for (HTTPOutPatient db_msg : outpatient_db_list) {
								if (http_msg.getDoctor_info_id() == db_msg.getDoctor_info_id()) {
									cv = DD.getContentValuesByEntity(http_msg, false);
									cv.put("patient_count",
											http_msg.getPatient_count() + db_msg.getPatient_count());
									DD.update(
											HTTPOutPatient.class,
											cv,
											"doctor_info_id=?",
											new String[] { new StringBuilder(String.valueOf(http_msg.getDoctor_info_id())).toString() });
									is_update = true;
									break;
								}
							}
						}
						if (!is_update) {
							DD.saveSingle(http_msg);
						}
					}
				}
				outpatient_db_list = new Laoye().getOutPatient();
				transferAdapter.notifyDataSetChanged();
			}
			// This handler dismisses the progress dialog on every outcome. The inbound handler
			// dismisses it on every outcome as well.
			RollingDialogUtils.dismiss(MessageActivityOld.this);
		}
	};
	/**
	 * Code 2 stores intr locally; if saveSingle returns a key above 0, a thread stamps sync_time
	 * and posts intr to "introducer" with action "add". Code 3 shows the approval toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			RollingDialogUtils.dismiss(MessageActivityOld.this);
			if (msg.what == 2) {
				long ckeyid = DD.saveSingle(intr);
				if (ckeyid > 0) {
					new Thread() {
						public void run() {
							// temp refers to the same object as intr, so setting sync_time also
							// changes intr.
							final Introducer temp = intr;
							temp.setSync_time(Utils.formatLongDateTime(new Date()));
							String action = "add";
							String res = HttpRequest.SyncPost("introducer", action,
									new Gson().toJson(temp, Introducer.class));

							try {
								JSONObject json = new JSONObject(res);
								if (json.getString("Code").equals("200")) {
									// After a 200 reply, any data_flag other than -1 is set to 1
									// in the row with this ckeyid.
									if (temp.data_flag != -1) {
										ContentValues cv = new ContentValues();
										cv.put("data_flag", 1);
										DD.update(
												Introducer.class,
												cv,
												"ckeyid=?",
												new String[] { new StringBuilder(String.valueOf(temp.ckeyid)).toString() });
									}
								}
								// Posted after any reply that parses as JSON, whatever its Code;
								// only a JSONException skips it.
								handler.sendMessage(handler.obtainMessage(3));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			} else if (msg.what == 3) {
				Toast.makeText(MessageActivityOld.this, "好友通过成功", 0).show();
			}
		};
	};

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_message);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText("消息");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.icon_sync);
		mTitleBar.setRightClickListener(new SyncClick(this));
		listview_friend = (ListView) findViewById(R.id.msg_friend_list);
		listview_transfer = (ListView) findViewById(R.id.msg_transfer_list);
		listview_system = (ListView) findViewById(R.id.msg_system_list);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(MessageActivityOld.TAB_in).setIndicator(MessageActivityOld.TAB_in).setContent(R.id.widget_friend));
		tabHost.addTab(tabHost.newTabSpec(MessageActivityOld.TAB_out).setIndicator(MessageActivityOld.TAB_out).setContent(R.id.widget_transfer));
		tabHost.addTab(tabHost.newTabSpec(MessageActivityOld.TAB_friend).setIndicator(MessageActivityOld.TAB_friend).setContent(R.id.widget_system));
		tabHost.setOnTabChangedListener(tabChange);
		Intent it = getIntent();
		// When the extra is null or empty, the first tab, TAB_in, stays selected.
		if (it.getStringExtra("msg_type") != null && !it.getStringExtra("msg_type").equals("")) {
			tabHost.setCurrentTabByTag(it.getStringExtra("msg_type"));
			if (it.getStringExtra("msg_type").equals(TAB_in)) {
				new SyncUtils(sync_handler, this).SyncRunPostBackground(false);
			}
		}
		new Thread(inpatient).start();
	}

	/**
	 * greenrobot EventBus delivers DialogOkPressEvent here by the onEvent method name. The event's
	 * obj type selects the action: a FriendMsg is deleted on the server, and a transfer row is
	 * deleted locally and its list fetched again.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof FriendMsg) {
			final FriendMsg friendmsg = (FriendMsg) event.obj;
			new Thread() {
				@Override
				public void run() {
					try {
						String rs = HttpRequest.getFriendDelete(friendmsg.getKeyId());
						JSONObject res = new JSONObject(rs);
						// friend_handler1 is notified only when the reply parses; on an exception
						// the error is only logged and no message is posted.
						code = res.getLong("Code");// 200：请求成功
						Message msg1 = new Message();
						msg1.what = 1;
						friend_handler1.sendMessage(msg1);
					} catch (Exception e) {
						Log.e("错误", String.valueOf(e.getMessage()));
					}
				}
			}.start();
		}
		if (event.obj instanceof HTTPInPatient) {
			HTTPInPatient httpInt = (HTTPInPatient) event.obj;
			// Selects the local row by its ckeyid, the key assigned during the merge.
			DD.delete(HTTPInPatient.class,
					new SelectInfo().selection("ckeyid= ?")
							.selectionArgs(new String[] { new StringBuilder(String.valueOf(httpInt.ckeyid)).toString() }));
			new Thread(inpatient).start();
			InAdapter.notifyDataSetChanged();
		}
		if (event.obj instanceof HTTPOutPatient) {
			HTTPOutPatient httpout = (HTTPOutPatient) event.obj;
			DD.delete(HTTPOutPatient.class,
					new SelectInfo().selection("ckeyid= ?")
							.selectionArgs(new String[] { new StringBuilder(String.valueOf(httpout.ckeyid)).toString() }));
			new Thread(outpatient).start();
			InAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each switch shows the rolling dialog before starting the tab's fetch; the matching handler
	 * dismisses it.
	 */
	TabHost.OnTabChangeListener tabChange = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			try {
				SharePreferencesOperator.GetInstance().getMsgSync_time(MessageActivityOld.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RollingDialogUtils.show(MessageActivityOld.this);
			if (tabId.equals(MessageActivityOld.TAB_in)) {
				new Thread(inpatient).start();
			} else if (tabId.equals(MessageActivityOld.TAB_out)) {
				new Thread(outpatient).start();
			} else if (tabId.equals(MessageActivityOld.TAB_friend)) {
				new Thread(getFriendMsg).start(); // 新建请求
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		LoadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The inbound list is bound to listview_friend, which is the view in the TAB_in tab
	 * (widget_friend). The outbound list is bound to listview_transfer.
	 */
	private void LoadData() {
		inpatient_db_list = new Laoye().getInPatient();
		listview_friend.setAdapter(InAdapter);
		InAdapter.notifyDataSetChanged();
		outpatient_db_list = new Laoye().getOutPatient();
		listview_transfer.setAdapter(transferAdapter);
		transferAdapter.notifyDataSetChanged();
	}

	/**
	 * The dialog shown here is dismissed by result_handler, which every path of msgResult posts
	 * to.
	 */
	public void friend_result(FriendMsg msg, boolean isApprove) {
		RollingDialogUtils.show(MessageActivityOld.this);
		msgResult runmsg = new msgResult(msg, isApprove);
		new Thread(runmsg).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Returns false for every item, so no menu selection is consumed here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return false;
	}

	/**
	 * Approval with code 200 sets status 1 and posts -1 with the message. Rejection with code 200
	 * sets status 2 and posts 0 with the server's Result text. A non-200 reply or an exception
	 * also posts 0 with text.
	 */
	class msgResult implements Runnable {
		FriendMsg msg;
		boolean isApprove;

		public msgResult(FriendMsg msg, boolean isApprove) {
			this.msg = msg;
			this.isApprove = isApprove;
		}

		public void run() {
			try {
				String res = "";
				if (isApprove) {
					// 同意好友消息
					res = HttpRequest.approveFriendMsg(msg.doctor_id, msg.receiver_id);
				} else {
					// 拒绝好友消息
					res = HttpRequest.rejectFriendMsg(msg.doctor_id, msg.receiver_id);
				}
				JSONObject rs = new JSONObject(res);
				if (rs.getString("Code").contentEquals("200")) {
					if (isApprove) {
						msg.setNotification_status(1);
						result_handler.sendMessage(result_handler.obtainMessage(-1, msg));
					} else {
						msg.setNotification_status(2);
						result_handler.sendMessage(result_handler.obtainMessage(0, rs.getString("Result")));
					}
				} else {
					result_handler.sendMessage(result_handler.obtainMessage(0, rs.getString("Result")));
				}
			} catch (Exception e) {
				result_handler.sendMessage(result_handler.obtainMessage(0, String.valueOf(e.getMessage())));
			}

		}
	}

	/**
	 * Looks up the doctor named in an approved friend message and builds an Introducer for the
	 * current user from the first doctor returned. A non-200 reply or an empty list posts 0 to
	 * result_handler.
	 */
	class getDoctorById implements Runnable {
		long doctor_id;

		public getDoctorById(long doctor_id) {
			this.doctor_id = doctor_id;
		}

		public void run() {
			try {
				String res = HttpRequest.QueryDoctorByid(doctor_id);
				JSONObject rs = new JSONObject(res);
				if (rs.getString("Code").contentEquals("200")) {
					List<Doctor> list = new Gson().fromJson(rs.getString("Result"), new TypeToken<List<Doctor>>() {
					}.getType());
					if (list != null && list.size() > 0) {
						Doctor user = list.get(0);
						intr = new Introducer(user.doctor_id, user.doctor_name, user.doctor_phone, 0, UserInfoCache.getInstance()
								.getUser().getId());
						// The URL uses the current user's id as doctor_id, plus introducer_id when
						// intr_id is positive and ckeyid otherwise. For example, base W, user 15
						// and intr_id 7 give W?doctor_id=15&introducer_id=7.
						if (intr.short_url == null || intr.short_url.equals("")) {
							if (intr.intr_id > 0) {
								intr.setShort_url(new StringBuilder(String.valueOf(HttpRequest.weiboURL)).append(
										"?doctor_id=").append(UserInfoCache.getInstance().getUser().getId()).append(
										"&introducer_id=").append(intr.intr_id).toString());
								handler.sendEmptyMessage(2);
							} else {
								intr.setShort_url(new StringBuilder(String.valueOf(HttpRequest.weiboURL)).append(
										"?doctor_id=").append(UserInfoCache.getInstance().getUser().getId()).append(
										"&ckeyid=").append(intr.ckeyid).toString());
								handler.sendEmptyMessage(2);
							}
						}
						// Returns even if short_url was already set, in which case no message is
						// sent to either handler.
						return;
					}
				}
				result_handler.sendMessage(result_handler.obtainMessage(0, rs.getString("Result")));
			} catch (Exception ex) {
				result_handler.sendMessage(result_handler.obtainMessage(0, String.valueOf(ex.getMessage())));
			}
		}
	}

}
