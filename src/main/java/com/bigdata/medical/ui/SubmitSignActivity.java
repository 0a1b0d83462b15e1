/*
 * Shows a clinic signing request and sends it. onInitView fills in the doctor and clinic names and
 * starts a thread running getRight, whose reply comes back on handler to fill the rights text.
 * Tapping submit starts SendSignMsg on another thread with the clinic id and result_handler, which
 * sets this screen's result and closes it. Both handlers are created with the activity on the main
 * thread, so view updates happen there rather than on the worker threads.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.runnable.SendSignMsg;
import com.bigdata.medical.utils.HttpRequestClinicRelative;
import com.bigdata.medical.utils.UserInfoCache;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class SubmitSignActivity extends BaseActivity {

	Clinic c;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	TextView owner_name;
	TextView party_name;
	TextView thrid_name;

	TextView text_submit;
	TextView owner_right;

	@Override
	protected void onInitView(Bundle arg0) {
		setContentViewWithActionBar(R.layout.activity_submit_sign);

		mTitleBar.setTitleText("申请签约");
		mTitleBar.setLeftBack();

		c = (Clinic) getIntent().getSerializableExtra("clinic");
		owner_name = (TextView) findViewById(R.id.owner_name);
		party_name = (TextView) findViewById(R.id.party_name);
		thrid_name = (TextView) findViewById(R.id.thrid_name);
		text_submit = (TextView) findViewById(R.id.text_submit);

		owner_right = (TextView) findViewById(R.id.owner_right);

		// Lets the rights text scroll inside its view.
		owner_right.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Without a "clinic" extra, the name fields keep their layout text.
		if (c != null) {
			owner_name.setText(UserInfoCache.getInstance().getCur_doc().doctor_name);
			party_name.setText(c.clinic_name);
		}

		Thread t = new Thread(getRight);
		t.start();
	}

	@Override
	protected void onInitData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void update() {
	}

	@SuppressLint("HandlerLeak")
	Handler result_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent();
			// The result code passed to setResult is always 6; success is told only by the
			// "return" extra being "true" or "false".
			if (msg.what == android.app.Activity.RESULT_OK)
				i.putExtra("return", "true");
			else
				i.putExtra("return", "false");

			setResult(6, i);
			finish();
			Toast.makeText(mContext, msg.obj.toString(), 0).show();

		}
	};

	@Override
	protected void onSetEvent() {
		text_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SendSignMsg runsign = new SendSignMsg((int) c.clinic_id,
						result_handler);
				Thread t = new Thread(runsign);
				t.start();
			}
		});
	}

	Runnable getRight = new Runnable() {
		@Override
		public void run() {

			try {

				String res;
				res = HttpRequestClinicRelative.QueryRight();
				JSONObject rs = new JSONObject(res);

				// Success needs Code equal to "200" and a Result other than "[]"; either way the
				// Result string is sent on, shown in the rights view on success or as a toast
				// otherwise.
				if (rs.getString("Code").contentEquals("200")
						&& !rs.get("Result").equals("[]"))
					handler.sendMessage(handler.obtainMessage(
							android.app.Activity.RESULT_OK,
							rs.getString("Result")));
				else
					handler.sendMessage(handler.obtainMessage(
							android.app.Activity.RESULT_CANCELED,
							rs.getString("Result")));

			} catch (Exception e) {
				// Any failure, network or JSON, is swallowed here, so no message is posted and the
				// rights text stays unchanged.
				e.fillInStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == android.app.Activity.RESULT_OK)
				owner_right.setText((String.valueOf(msg.obj)));
			else
				Toast.makeText(mContext, msg.obj.toString(), 0).show();
		}
	};

	public static final String KEY_INTRODUCER = "introducer";

}
