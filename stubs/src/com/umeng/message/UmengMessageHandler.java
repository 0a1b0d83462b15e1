/* Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

/** Turns a push message into a notification; the app overrides it. */
public class UmengMessageHandler {
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** A plain notification with the message's title and text. */
	@SuppressWarnings("deprecation")
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context).setContentTitle(msg.title).setContentText(msg.text)
				.setSmallIcon(getSmallIconId(context, msg)).build();
	}

	/** No large icon. */
	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return null;
	}

	/** The app's icon. */
	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}
}
