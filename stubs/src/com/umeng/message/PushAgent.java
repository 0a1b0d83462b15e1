/* Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The push agent without a push service: a message arrives only through {@link #deliver}, and goes
 * to the handlers the app set. Enabling registers at once with a device token made from the
 * package name and the device's ANDROID_ID, so it stays the same on one device.
 */
public class PushAgent {
	private static final String TAPPED = "com.umeng.message.TAPPED";
	private final Context context;
	private final List<UMessage> shown = new ArrayList<>();
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		this.context = context;
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent tap) {
				// Every tap goes to openActivity. Umeng instead picks launchApp, openUrl,
				// openActivity or dealWithCustomAction from the message's after_open field, which
				// UMessage here lacks.
				clickHandler.openActivity(PushAgent.this.context, shown.get(tap.getIntExtra("msg", 0)));
			}
		}, new IntentFilter(TAPPED));
	}

	/** A new agent that keeps the handlers set on it: the app keeps the one it gets. */
	public static PushAgent getInstance(Context context) {
		return new PushAgent(context.getApplicationContext());
	}

	public void setDebugMode(boolean debug) {
	}

	public void onAppStart() {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	/**
	 * Delivers msg as the push service would: one with a custom payload goes to the message
	 * handler; any other is shown as the message handler's notification, and a tap on it reaches
	 * the click handler.
	 */
	public void deliver(UMessage msg) {
		if (msg.custom != null) {
			messageHandler.dealWithCustomMessage(context, msg);
			return;
		}
		Notification n = messageHandler.getNotification(context, msg);
		Intent tap = new Intent(TAPPED).setPackage(context.getPackageName()).putExtra("msg", shown.size());
		n.contentIntent = PendingIntent.getBroadcast(context, shown.size(), tap, PendingIntent.FLAG_IMMUTABLE);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(shown.size(), n);
		shown.add(msg);
	}

	public void enable(IUmengRegisterCallback callback) {
		callback.onRegistered(token());
	}

	/**
	 * This does nothing, whereas Umeng turns push off for the device.
	 */
	public void disable() {
	}

	public void disable(IUmengUnregisterCallback callback) {
		callback.onUnregistered(token());
	}

	private String token() {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((context.getPackageName() + device).getBytes()).toString()
				.replace("-", "");
	}
}
