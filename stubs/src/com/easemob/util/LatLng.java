/* Stand-in for the Easemob SDK (com.easemob.util), which no registry serves. */
package com.easemob.util;

/** A map position. */
public class LatLng {
}
