/*
 * Caches the four TextViews of a PatientInfoAdapter row, found once per inflated view.
 */
package com.bigdata.medical.adapter;

import android.widget.TextView;

class ViewHolder {
	public TextView order;
	public TextView name;
	public TextView state;
	public TextView number;
}
