/* Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. */
package com.baidu.location;

import android.content.Context;

/**
 * A location client without a location service: it never delivers a fix, so the city stays
 * empty until the user picks one.
 */
public class LocationClient {
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}

	public void stop() {
	}
}
