/*
 * instantiateItem attaches the stored view for a position and returns that same view as the page
 * key. isViewFromObject compares the key by identity, and destroyItem detaches it.
 */
package com.bigdata.medical.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a list of ready-made page views. After setList and notifyDataSetChanged every page is
 * built again, since the presenters make new page views each time.
 */
public class PatientCasePagerAdapter extends PagerAdapter {
	protected List<View> views;

	public PatientCasePagerAdapter(List<View> views) {
		this.views = views;
	}

	/**
	 * Only swaps the list; the pager picks it up after notifyDataSetChanged.
	 */
	public void setList(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-create every page on each data change.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// A view can have only one parent, so the pager must have removed this view before it is
		// added again.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
