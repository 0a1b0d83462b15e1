/*
 * Shows the splash layout, asks the analytics agent to refresh its online settings, then after a
 * delay opens HomeActivity and finishes itself.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.os.Handler;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		MobclickAgent.updateOnlineConfig(this);

		// The Runnable runs on this thread's looper after 2000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				goHome();
			}
		}, 2000);
	}

	private void goHome() {
		openActivity(HomeActivity.class);
		doFinish();
	}

	@Override
	protected void onInitData() {

	}

	@Override
	protected void onSetEvent() {

	}
}
