/*
 * RadioGroup that can only be created from a layout file, since its sole constructor takes an
 * AttributeSet.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class NaviBar extends RadioGroup {

	public NaviBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		new RadioButton(getContext());
	}
}
