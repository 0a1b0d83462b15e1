/*
 * Checks the external storage state by comparing it with MEDIA_MOUNTED. Any other state, read-only
 * included, gives false.
 */
package com.bigdata.medical.utils;

import android.os.Environment;

/**
 * Device checks used by the recording views.
 */
public class CommonUtils {

	/** True when external storage (the SD card) is mounted. */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
