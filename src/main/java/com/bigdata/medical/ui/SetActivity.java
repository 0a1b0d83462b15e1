/*
 * Settings screen that shows the app version and sends taps to logout, update check, feedback,
 * about, privacy and change-password screens. The base class hooks build the views in onInitView
 * and attach listeners in onSetEvent, which uses the layouts found there. Logout clears the stored
 * login and then calls jumpLogin, which starts the splash screen only when the network is up. The
 * update check works through the static UmengUpdateAgent: it sets options and listeners first,
 * then forceUpdate starts the query, whose result comes back through the listener.
 */
package com.bigdata.medical.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.Utils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;

public class SetActivity extends BaseActivity {
	// 版本名称View
	private TextView text_version_name;
	private LinearLayout lin_checkUpdate;
	private LinearLayout lin_logout;
	/**
	 * Shared by every branch of myon; each tap calls setClass on it before starting the next
	 * screen.
	 */
	Intent intent = new Intent();

	// 友盟消息
	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

		public void onUnregistered(final String registrationId) {
			try {
				SharePreferencesOperator.GetInstance().updateDevciceToken(
						SetActivity.this, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	protected void onInitView(Bundle savedInstanceState) {
		// 设置布局
		setContentViewWithActionBar(R.layout.activity_set);
		// 修改标题
		mTitleBar.setLeftBack();
		mTitleBar.setTitleText("设置");
		// 显示版本名称
		try {
			text_version_name = (TextView) findViewById(R.id.version_no_new);
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}

		String app_name = Utils.getAppVersionName(SetActivity.this);
		// Prefixes the version with "v", so "1.2.0" shows as "v1.2.0"; a null or empty name leaves
		// the layout's own text.
		if (app_name != null && !app_name.equals(""))
			text_version_name.setText("v" + app_name);

		lin_logout = (LinearLayout) findViewById(R.id.lin_logout);
		lin_checkUpdate = (LinearLayout) findViewById(R.id.lin_checkUpdate);
	}

	@Override
	protected void onInitData() {

	}

	@Override
	protected void onSetEvent() {
		// 注销按钮功能
		lin_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isLogin = SharePreferencesOperator.GetInstance()
						.getLoginFlag(SetActivity.this);
				// A logged-in user must confirm in a dialog; otherwise jumpLogin runs at once and
				// this screen stays open.
				if (isLogin) {
					new AlertDialog.Builder(SetActivity.this)
							.setTitle("注销").setMessage("您确定注销吗？")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
								}
							}).setPositiveButton("确定",	new DialogInterface.OnClickListener() {	
								public void onClick(DialogInterface dialog,int which) {
									// 注销
									SharePreferencesOperator.GetInstance().logout(SetActivity.this);
									// 跳转启动界面
									jumpLogin();

									finish();
								}
								   }).show();
				} else {
					jumpLogin();
				}

			}
		});

		// 检测更新
		lin_checkUpdate.setOnClickListener(checkUpgrade);

	}

	/**
	 * 检查更新
	 */
	View.OnClickListener checkUpgrade = new View.OnClickListener() {

		public void onClick(View v) {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			// With auto popup off, the listener below decides what to show, and case 0 opens the
			// update dialog itself.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setDeltaUpdate(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// Any status other than the four handled here shows nothing.
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(SetActivity.this,
								updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(SetActivity.this, "目前是最新版本",
								Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(SetActivity.this, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(SetActivity.this, "超时", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			});
			UmengDialogButtonListener listerner = new UmengDialogButtonListener() {
				public void onClick(int status) {
					switch (status) {
					// Only status 5 acts, clearing the stored first flag; every other button
					// status is ignored.
					case 5:
						SharePreferencesOperator.GetInstance().updateFirstFlag(
								mContext, false);
						break;
					default:
						break;
					}
				}
			};
			UmengUpdateAgent.setDialogListener(listerner);
			// 获取更新信息
			UmengUpdateAgent.forceUpdate(SetActivity.this);
		}
	};

	/**
	 * Picks the target screen from the tapped view's id; ids not listed do nothing.
	 */
	public void myon(View v) {
		
		switch (v.getId()) {
		case R.id.lin_logout1:
			intent.setClass(this, FeedbackActivity.class);
			FeedbackAgent agent = new FeedbackAgent(this); 
			// Passes the id of the feedback agent's default conversation under the extra key
			// "conversation_id".
			String mConversationId = agent.getDefaultConversation().getId();
			intent.putExtra("conversation_id", mConversationId);
			startActivity(intent);
			break;

		case R.id.lin_logout2:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.lin_logout3:
			intent.setClass(this, PrivateActivity.class);
			startActivity(intent);
			break;
		case R.id.lin_logout4:
			intent.setClass(this, ChangePassActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void jumpLogin() {
		// When offline, only a notice dialog appears and no screen starts.
		if (Utils.isNetworkConnected(this)) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
		} else {
			new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("当前网络不可用")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
	}

}
