/*
 * Tracks the selected pager position. On each selection it works out the new date from the old
 * page's date and the number of pages moved, then places every view again. place() gives each view
 * its offset from the selected page and calls goDate, so the month or week arithmetic is done by
 * the views' own shift.
 */
package com.bigdata.medical.calendar.widget;

import android.support.v4.view.ViewPager;

import com.bigdata.medical.calendar.doim.CustomDate;

/**
 * Keeps the reused CalendarView pages in order: the selected page and the pages around it show
 * consecutive months (or weeks), so paging always reveals the next or previous one.
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {
	/** The page both calendar screens start on (viewPager.setCurrentItem(498)). */
	private static final int START_PAGE = 498;
	private final CalendarView[] views;
	private int current = START_PAGE;

	public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> adapter) {
		views = adapter.getAllItems();
		// The pages have no common date yet, so the start page's own date, today from its
		// constructor, becomes the one all are placed around.
		place(views[current % views.length].getShowDate());
	}

	@Override
	public void onPageSelected(int position) {
		CalendarView from = views[current % views.length];
		// Example: going from 498 to 500 in month style moves the old page's date two months on;
		// the view's style decides whether a step is a month or a week.
		CustomDate date = from.shift(from.getShowDate(), position - current);
		current = position;
		place(date);
	}

	/** The current page shows date, the page k places away shows date moved by k steps. */
	private void place(CustomDate date) {
		int n = views.length;
		for (int i = 0; i < n; i++) {
			// With three views, k runs -1, 0 and 1, and (current + k) % n picks the view the pager
			// shows at that position, because the adapter maps page p to views[p % n].
			int k = i - n / 2;
			CalendarView v = views[(current + k) % n];
			v.offset = k;
			v.goDate(date);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
