/* Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves. */
package com.umeng.update;

/** Told the outcome of an update check; status 1 is "no update". */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
