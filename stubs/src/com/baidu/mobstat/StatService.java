/* Stand-in for the Baidu statistics SDK (com.baidu.mobstat), which no registry serves. */
package com.baidu.mobstat;

import android.content.Context;

/** Records nothing: there is no statistics service. */
public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
