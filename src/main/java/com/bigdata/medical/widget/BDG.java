/*
 * Abstract dialog base that also acts as a click listener. The one-argument constructor applies
 * R.style.dialog, and onClick does nothing, so subclasses override it to react to their own
 * buttons.
 */
package com.bigdata.medical.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bigdata.medical.R;

public abstract class BDG extends Dialog implements View.OnClickListener{

	public BDG(Context context, int theme) {
		super(context, theme);
	}
	public BDG(Context context) {
		super(context,R.style.dialog);
	}
	@Override
	public void onClick(View v) {
	}
}
