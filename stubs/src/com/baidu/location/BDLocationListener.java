/* Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. */
package com.baidu.location;

/** Told each location fix. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
