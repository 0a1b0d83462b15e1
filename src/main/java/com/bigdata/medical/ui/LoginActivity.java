/*
 * Runs the login screen and returns to its caller whether a user logged in. On login, both fields
 * must be non-empty; the push agent is then disabled and re-enabled. Its registration callback
 * stores the new id as device token and starts a background thread that sends the credentials. A
 * "200" reply is parsed into a User and saved to preferences, then the handler finishes with
 * "return" = "true". Registration goes through RegisterActivity (request 0) and then
 * EditDoctorActivity (request 1), and success there also finishes with "true".
 */
package com.bigdata.medical.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.google.gson.Gson;
import com.veltatix.mydb.in.DD;
import com.umeng.message.IUmengRegisterCallback;

import org.json.JSONException;
import org.json.JSONObject;

//登陆页面
public class LoginActivity extends Activity {

	Button loginbtn, registerbtn,forgetbtn;
	EditText username, pass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		loginbtn = (Button) findViewById(R.id.btn_login);
		loginbtn.setOnClickListener(submitClick);
		registerbtn = (Button) findViewById(R.id.btn_register);
		forgetbtn = (Button) findViewById(R.id.btn_forget);
		registerbtn.setOnClickListener(registerClick);
		username = (EditText) this.findViewById(R.id.edit_name);
		pass = (EditText) this.findViewById(R.id.edit_pass);
		
		forgetbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it=new Intent(LoginActivity.this,ForgetPassActivity.class);
				startActivity(it);
			}
		});

		// Prefill the username only when the cached user exists and has a non-empty name; the &&
		// chain stops before getUsername() is called on a null user.
		if (UserInfoCache.getInstance().getUser() != null
				&& UserInfoCache.getInstance().getUser().getUsername() != null
				&& !UserInfoCache.getInstance().getUser().getUsername()
						.isEmpty()) {
			username.setText(UserInfoCache.getInstance().getUser()
					.getUsername());
		}

	}

	//检测输入框是否有空值
	private boolean checkEdit() {
		// Fields are checked in order, so only one toast shows, naming the first empty field;
		// trim() makes whitespace-only input count as empty.
		boolean valid = false;
		if (username.getText().toString().trim().equals("")) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (pass.getText().toString().trim().equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}
        //回调handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what -1 means login succeeded and preferences are already written; any other value
			// is a failure toast. The Handler is created with the activity, so this runs on the
			// main thread even when the login thread posts it.
			if (msg.what == -1) {
				Intent intent = new Intent();
				intent.putExtra("return", "true");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// obj holds the server's "Result" text when Code is not "200"; it is null for an
				// empty response or an exception, which gives the generic message.
				if (msg.obj != null) {
					Toast.makeText(LoginActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this, "登录失败请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
        //登陆http请求
	Runnable login = new Runnable() {
		@Override
		public void run() {
			try {
				// HttpRequest.login blocks, which is why this runs on its own thread rather than
				// in the click listener.
				String res = HttpRequest.login(username.getText().toString(),
						pass.getText().toString(), UserInfoCache.getInstance()
								.getDevice_token());
				if (res != null && !res.isEmpty()) {
					JSONObject rs = new JSONObject(res);
					// Code is compared as text, so a reply like {"Code":"200","Result":"..."}
					// succeeds and its Result string is turned into a User by Gson.
					if (rs.getString("Code").contentEquals("200")) {
						User user = new Gson().fromJson(rs.getString("Result"),
								User.class);
						if (user != null) {
							// User info and the login flag are saved before message -1 is sent, so
							// they are stored before the activity finishes.
							SharePreferencesOperator.GetInstance().updateUserInfo(
									LoginActivity.this, user);
							SharePreferencesOperator.GetInstance().updateLoginFlag(
									LoginActivity.this, true);
							handler.sendMessage(handler.obtainMessage(-1));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(0,
								rs.getString("Result")));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(0));
				}
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(0));
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener submitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkEdit()) {
				//更新设备号
				App.mPushAgent.disable();
				App.mPushAgent.enable(mRegisterCallback);
			}
		}
	};
         //更新设备号
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			try {

				// The token is saved before the login thread starts, and the request sends the
				// device token read from UserInfoCache.
				SharePreferencesOperator.GetInstance().updateDevciceToken(
						LoginActivity.this, registrationId);
				new Thread(login).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener registerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			// Request code 0 tells onActivityResult that this result comes from registration.
			startActivityForResult(intent, 0);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After registration succeeds, a Doctor is built from the cached user; Long.parseLong
		// throws NumberFormatException if the cached id is not all digits.
		if (requestCode == 0) {
			if (data != null && "true".equals(data.getStringExtra("return"))) {
				Doctor doctor = new Doctor();
				doctor.setDoctor_id(Long.parseLong(UserInfoCache.getInstance()
						.getUser().getId()));
				doctor.setDoctor_phone(UserInfoCache.getInstance().getUser()
						.getMobile());
				DD.saveSingle(doctor);
				Intent intent = new Intent(LoginActivity.this,
						EditDoctorActivity.class);
				intent.putExtra("doctor", doctor);
				// Request code 1 routes the doctor-editing result to the branch below.
				startActivityForResult(intent, 1);
			}
		} else if (requestCode == 1) {

			// Only a "true" result from doctor editing closes the login screen with "true"; any
			// other result leaves the user here.
			if (data != null && "true".equals(data.getStringExtra("return"))) {
				Intent intent = new Intent();
				intent.putExtra("return", "true");
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press counts, not key repeats. The result code is RESULT_OK here too, so
		// callers must check the "return" extra, which is "false".
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("return", "false");
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}
}
