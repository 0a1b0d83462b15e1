/*
 * Wraps the text, unchanged and without spans, in a new Spannable from the platform factory, ready
 * for a TextView in the message rows.
 */
package com.bigdata.medical.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * Chat text as a Spannable for the message rows (MessageAdapter). There are no emoticon images to
 * put in, so the text is kept as it is.
 */
public class SmileUtils {
	public static Spannable getSmiledText(Context context, String text) {
		return Spannable.Factory.getInstance().newSpannable(text);
	}
}
