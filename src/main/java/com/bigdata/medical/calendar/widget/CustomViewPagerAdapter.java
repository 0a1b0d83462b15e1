/*
 * The same few view objects stand in for all 1000 pages, so a view may still be attached at an old
 * position when the pager asks for it at a new one.
 */
package com.bigdata.medical.calendar.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A long pager over a few views used in turn: page p shows views[p % views.length]. The callers
 * start in the middle (page 498), so the user can page far both ways.
 */
public class CustomViewPagerAdapter<V extends View> extends PagerAdapter {
	private static final int PAGES = 1000;
	private final V[] views;

	public CustomViewPagerAdapter(V[] views) {
		this.views = views;
	}

	public V[] getAllItems() {
		return views;
	}

	@Override
	public int getCount() {
		return PAGES;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V v = views[position % views.length];
		// A view still attached at another position is detached first, because addView throws for
		// a view that already has a parent.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
