/* Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. */
package com.umeng.message;

/** Told once push is disabled. */
public interface IUmengUnregisterCallback {
	void onUnregistered(String registrationId);
}
