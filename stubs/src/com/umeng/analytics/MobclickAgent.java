/* Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Records nothing: there is no analytics service. */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onEventValue(Context context, String id, Map<String, String> map, int value) {
	}

	public static void onEventDuration(Context context, String id, long duration) {
	}
}
