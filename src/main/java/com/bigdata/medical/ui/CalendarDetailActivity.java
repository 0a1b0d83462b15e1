/*
 * Shows a single appointment passed in the mCalendar intent extra, putting its reserve_type,
 * reserve_time and reserve_content into three text views under an action bar with a back button.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;

import de.greenrobot.event.EventBus;

public class CalendarDetailActivity extends BaseActivity {
	public static final String KEY_INTRODUCER = "introducer";

	TextView mName;
	TextView mStart;
	TextView mComment;

	@Override
	protected void onInitView(Bundle bundle) {
		setContentViewWithActionBar(R.layout.activity_calendar_detail);
		mTitleBar.setTitleText("预约提醒");
		mTitleBar.setLeftBack();
		Calendar c = (Calendar) getIntent().getSerializableExtra("mCalendar");
		mName = (TextView) findViewById(R.id.calendar_name);
		mStart = (TextView) findViewById(R.id.calendar_start);
		mComment = (TextView) findViewById(R.id.calendar_comment);
		// If the extra is missing, the three views keep whatever text the layout gives them.
		if (c != null) {
			mName.setText(c.reserve_type);
			mStart.setText(c.reserve_time);
			mComment.setText(c.reserve_content);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The EventBus unregister comes after super.onDestroy, when the activity is being torn
		// down.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void update() {
	}

	@Override
	protected void onInitData() {

	}

	@Override
	protected void onSetEvent() {
		// The right title-bar button gets a listener that does nothing, so tapping it has no
		// effect.
		mTitleBar.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

}
