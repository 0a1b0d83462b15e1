/*
 * Changes the user's password. Submit first checks that both fields are non-empty, then a
 * background thread sends the old and new passwords through HttpRequest.ChangePass and reports the
 * outcome to the handler. Message what -1 means the server reported success: the handler toasts
 * the message, clears the login flag, disables the push agent and returns to LoginActivity.
 * Message what 0 carries error text to toast, or nothing. Pressing back returns a result extra of
 * "false".
 */
package com.bigdata.medical.ui;

import android.app.Activity;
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
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.umeng.message.IUmengUnregisterCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePassActivity extends Activity {
	Button changebtn;
	EditText old_pass;
	EditText new_pass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepass);
		changebtn = (Button) findViewById(R.id.change_submit);
		changebtn.setOnClickListener(submitClick);
		old_pass = (EditText) findViewById(R.id.old_pass);
		new_pass = (EditText) findViewById(R.id.new_pass);
		// Warns on losing focus when the trimmed new password has fewer than six characters;
		// checkEdit only tests that the fields are non-empty.
		new_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					int i = new_pass.getText().toString().trim().length();
					if (i < 6) {
						Toast.makeText(ChangePassActivity.this, "密码不能小于6个字符", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views, while the
	 * worker thread only posts messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				Toast.makeText(ChangePassActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				SharePreferencesOperator.GetInstance().updateLoginFlag(ChangePassActivity.this, false);
				// 注销友盟服务
				App.mPushAgent.disable(mUnregisterCallback);
				Intent intent = new Intent(ChangePassActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else if (msg.obj != null) {
				Toast.makeText(ChangePassActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		};
	};

	Runnable changesubmit = new Runnable() {

		@Override
		public void run() {
			try {
				String res = HttpRequest.ChangePass(old_pass.getText().toString(), new_pass.getText().toString());
				// An empty or null reply posts what 0 with no text, so no toast appears.
				if (res == null || res.isEmpty()) {
					handler.sendMessage(handler.obtainMessage(0));
					return;
				}
				JSONObject rs = new JSONObject(res);
				// "Success" is compared as the string "true"; success carries the Message field,
				// failure the Result field.
				if (rs.getString("Success").contentEquals("true")) {
					handler.sendMessage(handler.obtainMessage(-1, rs.getString("Message")));
				} else {
					handler.sendMessage(handler.obtainMessage(0, rs.getString("Result")));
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
				// The network call runs off the main thread; only the handler updates the UI.
				new Thread(changesubmit).start();
			}
		}
	};

	/**
	 * Returns true only when both trimmed fields are non-empty; the new password is checked first,
	 * so only one toast appears.
	 */
	private boolean checkEdit() {
		if (new_pass.getText().toString().trim().equals("")) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (old_pass.getText().toString().trim().equals("")) {
			Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) sets RESULT_OK with "return" = "false" and
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("return", "false");
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
		return false;
	}

	/**
	 * Once the push service is unregistered, the stored device token is overwritten with an empty
	 * string.
	 */
	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {
		@Override
		public void onUnregistered(String registrationId) {
			try {
				SharePreferencesOperator.GetInstance().updateDevciceToken(ChangePassActivity.this, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

}
