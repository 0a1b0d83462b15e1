/*
 * Copies the reminder extra unchanged from the notification's intent into a new intent for the
 * detail screen.
 */
package com.bigdata.medical.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bigdata.medical.ui.CalendarDetailActivity;

/**
 * Receives the tap on a reminder notification (CalendarService) and opens the reminder, passed on
 * in the extra "mCalendar", in CalendarDetailActivity.
 */
public class ActionBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = new Intent(context, CalendarDetailActivity.class);
		it.putExtra("mCalendar", intent.getSerializableExtra("mCalendar"));
		// A receiver's context is not an activity, so starting one from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
