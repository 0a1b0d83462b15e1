/*
 * Sets a repeating alarm that starts the given service with the given action.
 */
package com.bigdata.medical.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service again and again through AlarmManager, e.g. CalendarService's reminder check.
 */
public class PollingUtils {

	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Request code 0 and FLAG_UPDATE_CURRENT make a second call with the same class and action
		// reuse one PendingIntent, so its alarm replaces the earlier one instead of adding
		// another.
		PendingIntent pi = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first start happens right away. ELAPSED_REALTIME does not wake a sleeping device,
		// and seconds * 1000L is computed as a long, so large intervals do not overflow int; 60
		// seconds gives 60000 ms.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				seconds * 1000L, pi);
	}
}
