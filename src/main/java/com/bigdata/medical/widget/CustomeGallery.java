/*
 * Replaces the fling with one simulated arrow-key press so the Gallery steps a single item: a
 * rightward fling (positive velocity) goes to the previous item, a leftward one to the next;
 * returning true consumes the fling.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves one picture per fling instead of sliding through several.
 */
@SuppressWarnings("deprecation")
public class CustomeGallery extends Gallery {

	public CustomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
