/*
 * Creates count CalendarView pages that share one CallBack and keeps the array, which the three
 * fan-out methods then walk. createMassCalendarViews must therefore run before any of them.
 */
package com.bigdata.medical.calendar.doim;

import android.content.Context;

import com.bigdata.medical.calendar.widget.CalendarView;

/**
 * Makes the calendar pages of a pager and moves them together: style, shown date and clicked day.
 */
public class CalendarViewBuilder {
	private CalendarView[] calendarViews;

	public CalendarView[] createMassCalendarViews(Context context, int count, CalendarView.CallBack callBack) {
		// Each call replaces the array, so the fan-out methods reach only the pages of the latest
		// call.
		calendarViews = new CalendarView[count];
		for (int i = 0; i < count; i++) {
			calendarViews[i] = new CalendarView(context, callBack);
		}
		return calendarViews;
	}

	/**
	 * CalendarView.MONTH_STYLE (0) or 1 (a week). Callers then call
	 * goCalendarViews, which moves the pages in the new style's steps.
	 */
	public void swtichCalendarViewsStyle(int style) {
		for (CalendarView v : calendarViews) {
			v.switchStyle(style);
		}
	}

	/** The current page shows date, its neighbours the months (or weeks) around it. */
	public void goCalendarViews(CustomDate date) {
		// Each page applies its own offset, so only the page at offset 0 reports changeDate to the
		// callback.
		for (CalendarView v : calendarViews) {
			v.goDate(date);
		}
	}

	public void setClickDate(CustomDate date) {
		for (CalendarView v : calendarViews) {
			v.setClickDate(date);
		}
	}
}
