/*
 * Both buttons go through onClick, which checks the inputs in a fixed order: the phone number
 * first, then which button was pressed, then the code and the password. send does the network call
 * inside a doBack task. onBack sets msg and done, and inFront shows msg and closes the screen only
 * when done is true.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.entity.B_M;
import com.bigdata.medical.utils.HttpRequest;

import org.json.JSONObject;

/**
 * Resets a forgotten password: an SMS code is asked for the phone number (HttpRequest.GetCode),
 * then number, code and new password go to HttpRequest.ForgetPass. A reply with Success true
 * shows its Message and closes the screen; any other shows its Result.
 */
public class ForgetPassActivity extends BaseActivity {
	EditText phone, code, pass;
	Button btn_getcode;

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_forgrtpass);
		mTitleBar.setTitleText("忘记密码");
		mTitleBar.setLeftBack();
		phone = (EditText) findViewById(R.id.edit_phone);
		code = (EditText) findViewById(R.id.edit_code);
		pass = (EditText) findViewById(R.id.edit_pass);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
	}

	@Override
	protected void onSetEvent() {
		btn_getcode.setOnClickListener(this);
		findViewById(R.id.forget_submit).setOnClickListener(this);
	}

	@Override
	protected void onInitData() {
	}

	@Override
	public void onClick(View v) {
		String mobile = phone.getText().toString().trim();
		// Both buttons need an 11-character number. A 10-digit entry only shows a toast, and
		// nothing is sent.
		if (mobile.length() != 11) {
			Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
		} else if (v == btn_getcode) {
			// The countdown starts whatever the request's outcome, so the button is locked for 60
			// seconds even when the request fails.
			send(mobile, null, null);
			// The button waits 60 s before another code can be asked for.
			new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					btn_getcode.setEnabled(false);
					btn_getcode.setText("请等待60秒(" + millisUntilFinished / 1000 + ")");
				}

				@Override
				public void onFinish() {
					btn_getcode.setEnabled(true);
					btn_getcode.setText("获取验证码");
				}
			}.start();
		} else if (code.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请获取验证码", Toast.LENGTH_SHORT).show();
		} else if (pass.getText().toString().trim().length() < 6) {
			Toast.makeText(this, "密码不能小于6个字符", Toast.LENGTH_SHORT).show();
		} else {
			send(mobile, code.getText().toString().trim(), pass.getText().toString());
		}
	}

	/** Asks for a code when validatecode is null, else sends the new password. */
	private void send(final String mobile, final String validatecode, final String newpass) {
		// msg and done belong to this one task. done stays false on every path except a ForgetPass
		// reply whose Success is true.
		doBack(new B_M(this) {
			String msg;
			boolean done;

			@Override
			public void onBack() {
				try {
					if (validatecode == null) {
						JSONObject rs = new JSONObject(HttpRequest.GetCode(mobile));
						// Only a Code of 200 sets msg. Any other code leaves msg null, so nothing
						// is shown.
						if (rs.getString("Code").contentEquals("200")) {
							msg = rs.getString("Result");
						}
					} else {
						JSONObject rs = new JSONObject(HttpRequest.ForgetPass(mobile, newpass, validatecode));
						done = rs.optBoolean("Success");
						msg = rs.optString(done ? "Message" : "Result");
					}
				} catch (Exception e) {
					// A failed call or unreadable JSON shows a message that depends on which
					// request was sent. done stays false, so the screen stays open.
					msg = validatecode == null ? "短信获取失败" : "提交失败";
				}
			}

			@Override
			public void inFront() {
				if (msg != null) {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
				if (done) {
					finish();
				}
			}
		});
	}
}
