/* Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. */
package com.baidu.location;

/** Location request settings; without a location service they have no effect. */
public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int millis) {
	}
}
