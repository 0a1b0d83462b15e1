/* Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. */
package com.baidu.location;

/** A location fix; none is ever made, as there is no location service. */
public class BDLocation {
	public String getCity() {
		return null;
	}
}
