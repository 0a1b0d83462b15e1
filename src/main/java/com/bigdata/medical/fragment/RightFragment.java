/*
 * Side panel for login and logout, profile, sync, scan and password change. Every action first
 * reads the login flag from SharePreferencesOperator. onCreateView and onResume switch the labels
 * to the logged-in state when the flag is set. onActivityResult does the same when LoginActivity,
 * started with request code 0, returns "return" set to "true". Logout clears the flag, disables
 * push through App.mPushAgent, resets the labels and opens login. Sync needs both login and
 * network, and runs SyncUtils with the progress dialog that is built once here.
 */
package com.bigdata.medical.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.ui.ChangePassActivity;
import com.bigdata.medical.ui.EditDoctorActivity;
import com.bigdata.medical.ui.LoginActivity;
import com.bigdata.medical.ui.ScanActivity;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.SyncUtils;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;
import com.umeng.message.IUmengUnregisterCallback;

import java.util.List;

import org.json.JSONException;

public class RightFragment extends Fragment {
	TextView login;
	TextView username;
	TextView sync;
	TextView scan, changepass;
	int m_count = 0;

	/**
	 * When logged in, a confirm dialog runs the logout steps on the positive button; when logged
	 * out, it goes straight to jumpLogin. The flag is cleared before jumpLogin, so the panel stays
	 * logged out if the login is cancelled.
	 */
	View.OnClickListener loginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SharePreferencesOperator.GetInstance().getLoginFlag(
					getActivity())) {
				new AlertDialog.Builder(getActivity()).setTitle("注销")
						.setMessage("您确定注销吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SharePreferencesOperator.GetInstance()
										.updateLoginFlag(getActivity(), false);
								App.mPushAgent.disable(mUnregisterCallback); // 注销推送
								changeLogoutedStatus();
								jumpLogin();
							}
						}).show();
			} else {
				jumpLogin();
			}
		}
	};

	/**
	 * Runs after push unregistration and writes an empty device token. A JSONException is printed
	 * and otherwise ignored.
	 */
	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

		@Override
		public void onUnregistered(String registrationId) {
			try {
				SharePreferencesOperator.GetInstance().updateDevciceToken(
						getActivity(), ""); // 注销推送
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener openPersonalInfo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openUserInfo();
		}
	};

	View.OnClickListener syncData = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This login path uses startActivity, so onActivityResult is not called and the labels
			// refresh only in onResume.
			if (!SharePreferencesOperator.GetInstance().getLoginFlag(
					getActivity())) {
				Intent it = new Intent(getActivity(), LoginActivity.class);
				startActivity(it);
			} else {
				if (Utils.isNetworkConnected(getActivity())) {
					// Each sync gets a new SyncUtils but shares the one m_pDialog built in
					// onCreateView.
					new SyncUtils(m_pDialog, getActivity()).SyncRunPost();
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("当前网络不可用")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
				}
			}
		}
	};

	/**
	 * Created in onCreateView as a horizontal, determinate bar, so it is null before the view
	 * exists.
	 */
	ProgressDialog m_pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.right, null);
		login = (TextView) view.findViewById(R.id.sign);
		username = (TextView) view.findViewById(R.id.username);
		sync = (TextView) view.findViewById(R.id.sync);
		scan = (TextView) view.findViewById(R.id.scan);
		changepass = (TextView) view.findViewById(R.id.changepass);
		// The layout's default labels stay in place unless the flag is already set.
		if (SharePreferencesOperator.GetInstance().getLoginFlag(getActivity())) {
			changeLoginedStatus();
		}
		login.setOnClickListener(loginClick);
		username.setOnClickListener(openPersonalInfo);
		sync.setOnClickListener(syncData);
		// When logged out, scan and changepass use request code 0, so a successful login updates
		// the labels through onActivityResult.
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SharePreferencesOperator.GetInstance().getLoginFlag(
						getActivity())) {
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(it, 0);
				} else {
					Intent it = new Intent(getActivity(), ScanActivity.class);
					startActivity(it);
				}
			}
		});
		changepass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SharePreferencesOperator.GetInstance().getLoginFlag(
						getActivity())) {
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(it, 0);
				} else {
					Intent it = new Intent(getActivity(),
							ChangePassActivity.class);
					startActivity(it);
				}
			}
		});

		m_pDialog = new ProgressDialog(getActivity());
		// 设置进度条风格，风格为长形
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 的进度条是否不明确
		m_pDialog.setIndeterminate(false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only moves the labels to the logged-in state; the logged-out state is set solely by
		// changeLogoutedStatus.
		if (SharePreferencesOperator.GetInstance().getLoginFlag(getActivity())) {
			changeLoginedStatus();
		}
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void jumpLogin() {
		// Without a network the login screen is not opened at all; only an alert is shown.
		if (Utils.isNetworkConnected(getActivity())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 0);
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("当前网络不可用")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// The constant-first equals also handles a missing extra without a null check.
			if (data != null && "true".equals(data.getStringExtra("return"))) {
				changeLoginedStatus();
			}
		}
	}

	/**
	 * Does nothing when logged out. It asks DD.get for a Doctor row with this doctor_id and an
	 * empty user_id. If there is none, it builds one from the cached user's id and mobile and
	 * saves it. Either way the Doctor is passed to EditDoctorActivity as the "doctor" extra.
	 */
	private void openUserInfo() { // 医生信息

		//检测是否有本地信息
		
		if (SharePreferencesOperator.GetInstance().getLoginFlag(getActivity())) {
			String id = UserInfoCache.getInstance().getUser().getId();
			List<Doctor> list_doctor = DD
					.get(Doctor.class,
							new SelectInfo()
									.selection("doctor_id = ? AND user_id=''")
									.selectionArgs(new String[] { String.valueOf(id) }));

			Doctor doctor;
			if (list_doctor != null && list_doctor.size() > 0) {
				doctor = list_doctor.get(0);
			} else {
				doctor = new Doctor();
				// Long.parseLong throws NumberFormatException if the cached id is not numeric.
				doctor.setDoctor_id(Long.parseLong(id));
				doctor.setDoctor_phone(UserInfoCache.getInstance().getUser()
						.getMobile());
				DD.saveSingle(doctor);
			}

			Intent intent = new Intent(getActivity(),
					EditDoctorActivity.class);
			intent.putExtra("doctor", doctor);
			startActivity(intent);
		}

	}

	/**
	 * Relies on UserInfoCache holding a user whenever the login flag is true.
	 */
	private void changeLoginedStatus() {
		login.setText(R.string.personal_logout);
		username.setText(UserInfoCache.getInstance().getUser().getUsername());
	}

	private void changeLogoutedStatus() {
		login.setText(R.string.personal_login);
		username.setText(R.string.personal_welcome);
	}

}
