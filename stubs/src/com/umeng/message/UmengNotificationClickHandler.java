/* Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Handles a tap on a push notification; the app overrides it. */
public class UmengNotificationClickHandler {
	public void openActivity(Context context, UMessage msg) {
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
