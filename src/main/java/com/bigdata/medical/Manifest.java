/*
 * Exposes a custom permission name through a nested permission class, read by its constant.
 */
package com.bigdata.medical;

/** 
 自定义权限
 */
public final class Manifest {
	
	public static final class permission {
		
		/** 百度地图定位权限 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
