/*
 * Registers one call-state listener with TelephonyManager while the service lives and removes it
 * when the service is destroyed.
 */
package com.bigdata.medical.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bigdata.medical.reciever.PhoneCallListener;

/**
 * The service that starts with the app: it hands the phone's call state to PhoneCallListener,
 * which shows the caller's patient card while the phone rings.
 */
public class BaseService extends Service {
	/**
	 * This must stay the very object that was registered, because onDestroy unregisters it by
	 * passing the same instance with LISTEN_NONE.
	 */
	private PhoneCallListener listener;

	@Override
	public void onCreate() {
		super.onCreate();
		// Built here, on the main thread: the listener's Handler needs its Looper.
		listener = new PhoneCallListener();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it only runs when started.
		return null;
	}
}
