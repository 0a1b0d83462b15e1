/*
 * Hosts the app's four main tabs: MainCalendarActivity, MainPatientActivity,
 * IntroducerInfoActivity and MineActivity. A RadioGroup switches between them by tag. A separate
 * button opens PopupWindowMain. At creation it starts polling for CalendarService and, for a
 * logged-in user, loads the cached user data. If the launch intent asks for messages, it then
 * opens MessageActivity on top. Each resume checks the stored login flag and closes the screen
 * once it is cleared, and the back key is held back from the superclass.
 */
package com.bigdata.medical.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.runnable.QueryCR;
import com.bigdata.medical.service.CalendarService;
import com.bigdata.medical.utils.PollingUtils;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.PopupWindowMain;

import org.json.JSONException;

public class MainActivity extends TabActivity {

	/**
	 * The tags also serve as the indicator text. The radio listener below switches tabs by these
	 * same strings.
	 */
	public static final String TAB_Home = "tabhome";
	public static final String TAB_ME = "tab_me";
	public static final String TAB_INTRODUCE = "tab_introduce";
	public static final String TAB_PATIENT = "tab_patient";
	private String categoryID;
	private TabHost tabHost;
	private RadioGroup group;
	private TextView bar_code;
	/**
	 * Set only from the launch intent's extras in onCreate. It decides whether MessageActivity is
	 * started at the end of onCreate.
	 */
	private boolean isMsg = false;
	ImageButton button_new;
	PopupWindowMain pop = new PopupWindowMain();
	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, logging out elsewhere closes this screen the next
		// time it comes to the front.
		if (!SharePreferencesOperator.GetInstance().getLoginFlag(this)) {
			finish();
		}
	}

	private String flag;

	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		categoryID = getIntent().getStringExtra("categoryID");
		// Polling is started on every onCreate, before and regardless of the login check.
		PollingUtils.startPollingService(this, 10, CalendarService.class,
				"com.bigdata.medical.service.CalendarService");
		// Cached user info and the device token are loaded only for a logged-in user, and the QR
		// code is fetched when none is kept. A JSON error is logged and startup goes on.
		if (SharePreferencesOperator.GetInstance().getLoginFlag(this)) {
			try {
				SharePreferencesOperator.GetInstance().getUserInfo(this);
				SharePreferencesOperator.GetInstance().getDevciceToken(this);
				if (UserInfoCache.getInstance().getCr_path() == null)
					new Thread(new QueryCR(new Handler(), this)).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			bun.keySet();
			String value = bun.getString("msg");
			flag = bun.getString("msg_type");
			// The message screen opens only when "msg" is exactly "true". "msg_type" is passed on,
			// as MessageActivity's "flag", only if present.
			if (value != null) {
				if (value.equals("true")) {
					isMsg = true;
				}
			}
		}

		// The first tab added is the calendar, so it is the tab shown when the host first appears.
		Intent intent = new Intent(this, MainCalendarActivity.class);
		
		button_new = (ImageButton)findViewById(R.id.button_new);
		
		group = (RadioGroup) findViewById(R.id.main_radio);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_Home).setIndicator(TAB_Home)
				.setContent(intent));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_PATIENT)
				.setIndicator(TAB_PATIENT)
				.setContent(new Intent(this, MainPatientActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_INTRODUCE)
				.setIndicator(TAB_INTRODUCE)
				.setContent(new Intent(this, IntroducerInfoActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_ME).setIndicator(TAB_ME)
				.setContent(new Intent(this, MineActivity.class)));
		// Radio buttons and tabs are linked only through this switch. Adding a tab needs both an
		// addTab call and a case here, and any unknown id is ignored.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button0:
					tabHost.setCurrentTabByTag(TAB_Home);
					break;
				case R.id.radio_button1:
					tabHost.setCurrentTabByTag(TAB_PATIENT);
					break;
				case R.id.radio_button2:
					tabHost.setCurrentTabByTag(TAB_INTRODUCE);
					break;
				case R.id.radio_button3:
					tabHost.setCurrentTabByTag(TAB_ME);
					break;
				default:
					break;
				}
			}
		});
		button_new.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
					pop.show(v,MainActivity.this);
			}
		});
		// The message screen is started only after the tabs exist, so it opens above a fully built
		// host.
		if (isMsg) {
			Intent intentMessage = new Intent(this,MessageActivity.class);
			if (flag!=null) {
				intentMessage.putExtra("flag", flag);
			}
			startActivity(intentMessage);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses return false without reaching super.onKeyDown, so this screen skips the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}
}
