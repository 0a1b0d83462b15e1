/* Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. */
package com.umeng.message;

/** Told the device token once push is enabled. */
public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
