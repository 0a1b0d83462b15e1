/* Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Tracks nothing: there is no push service. */
public class UTrack {
	private static final UTrack INSTANCE = new UTrack();

	public static UTrack getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * This reports nothing, unlike Umeng, which records the click.
	 */
	public void trackMsgClick(UMessage msg) {
	}
}
