/*
 * Reuses ClinicSearchActivity's search and result handling whole, changing only the title bar.
 */
package com.bigdata.medical.ui;

import android.view.View;

/**
 * The map search of clinics (ClinicSearchActivity's map icon). Baidu's map and cloud search are not
 * served, so it searches the clinics of the located city as ClinicSearchActivity does and hands
 * the chosen clinic back the same way; it has no map icon of its own.
 */
public class CloudSearchActivity extends ClinicSearchActivity {

	@Override
	protected void onSetEvent() {
		super.onSetEvent();
		// This runs after super.onSetEvent so that the right button is hidden once the parent has
		// finished setting it up.
		mTitleBar.getRightButton().setVisibility(View.GONE);
	}
}
