/*
 * Adds nothing to PatientCasePagerAdapter; guide pages are added, removed and rebuilt exactly as
 * its page views are.
 */
package com.bigdata.medical.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the guide screen: a fixed list of views.
 */
public class GuideViewPageAdapter extends PatientCasePagerAdapter {

	public GuideViewPageAdapter(List<View> views) {
		super(views);
	}
}
