/* Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. */
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * The push agent without a push service: no message ever arrives. Enabling registers at once with
 * a device token made from the package name and the device's ANDROID_ID, so it stays the same on
 * one device.
 */
public class PushAgent {
	private final Context context;

	private PushAgent(Context context) {
		this.context = context;
	}

	/** The agent keeps no state of its own, so each call may give a new one. */
	public static PushAgent getInstance(Context context) {
		return new PushAgent(context.getApplicationContext());
	}

	public void setDebugMode(boolean debug) {
	}

	public void onAppStart() {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}

	public void enable(IUmengRegisterCallback callback) {
		callback.onRegistered(token());
	}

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
