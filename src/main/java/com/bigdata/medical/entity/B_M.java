/*
 * Pairs an Activity with two steps: doBack runs onBack on a pool thread, then inFront on the UI
 * thread.
 */
package com.bigdata.medical.entity;

import android.app.Activity;

public abstract class B_M {
	public B_M(Activity activity){
		this.activity = activity;
	}
	
	public abstract void onBack();
	public abstract void inFront();
	
	private Activity activity;

	public Activity getActivity() {
		return activity;
	}
}
