/*
 * Builds its whole grid in code: a header row of weekday names, then 6x7 TextView cells whose
 * "yyyy-MM-dd" dates sit in the parallel dates array. showCalendar stores the month and calls
 * fill, which recomputes every cell from that month, the marks set and the dayBgColors map; each
 * method that changes these calls fill again. Both touch callbacks feed one GestureDetector, whose
 * mainly horizontal fling calls nextMonth or lastMonth.
 */
package com.bigdata.medical.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Month grid: a row of weekday names over six weeks of days, Sunday first. Days are addressed as
 * "yyyy-MM-dd": they can be marked (addMarks) and given a background (setCalendarDayBgColor), and
 * a tap reports the day. A sideways fling turns the month.
 */
@SuppressLint("SimpleDateFormat")
public class KCalendar extends LinearLayout {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/** The list this calendar heads; it is kept from scrolling while a fling turns the month. */
	public ListView mListView;
	/**
	 * Indexed by week row 0-5 and weekday column 0-6, Sunday first, like dates.
	 */
	private final TextView[][] cells = new TextView[6][7];
	private final String[][] dates = new String[6][7];
	/**
	 * Kept across months; a set, so marking a day twice still draws one dot.
	 */
	private final Set<String> marks = new HashSet<String>();
	private final Map<String, Integer> dayBgColors = new HashMap<String, Integer>();
	private final GestureDetector gestureDetector;
	private final int touchSlop;
	private final float density;
	/**
	 * Month is 1-12 here, while Calendar.MONTH is 0-11.
	 */
	private int calendarYear, calendarMonth;
	private float downX;
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LinearLayout row = newRow(30);
		for (String w : WEEK) {
			newCell(row).setText(w);
		}
		for (int r = 0; r < 6; r++) {
			row = newRow(40);
			for (int c = 0; c < 7; c++) {
				final int rr = r, cc = c;
				cells[r][c] = newCell(row);
				cells[r][c].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							// Read at click time, so after a month change the same cell reports
							// the newly shown day.
							onCalendarClickListener.onCalendarClick(rr, cc, dates[rr][cc]);
						}
					}
				});
			}
		}
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					// A finger moving left gives negative velocity and shows the next month.
					if (velocityX < 0) {
						nextMonth();
					} else {
						lastMonth();
					}
				}
				return true;
			}
		});
		Calendar now = Calendar.getInstance();
		// One is added because Calendar.MONTH is zero-based; no date-changed listener can be set
		// yet, so none hears this first month.
		showCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
	}

	private LinearLayout newRow(int heightDp) {
		LinearLayout row = new LinearLayout(getContext());
		// Height is given in dp: 40 dp becomes 80 px at density 2.
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (heightDp * density)));
		return row;
	}

	private TextView newCell(LinearLayout row) {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER);
		row.addView(t, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return t;
	}

	/** Shows the month (1-12) of year. */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		fill();
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	private void fill() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(calendarYear, calendarMonth - 1, 1);
		// Steps back to the Sunday on or before the first: a first on Wednesday (DAY_OF_WEEK 4)
		// moves 1-4 = -3 days, so 42 cells cover the month plus days of its neighbours.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		int dot = (int) (5 * density);
		for (int r = 0; r < 6; r++) {
			for (int col = 0; col < 7; col++) {
				TextView t = cells[r][col];
				String date = f.format(c.getTime());
				dates[r][col] = date;
				t.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				// Days of the neighbouring months are drawn light grey.
				t.setTextColor(c.get(Calendar.MONTH) == calendarMonth - 1 ? 0xff333333 : 0xffbbbbbb);
				Integer bg = dayBgColors.get(date);
				// Resource 0 removes a background a cell kept from an earlier fill.
				t.setBackgroundResource(bg == null ? 0 : bg);
				ShapeDrawable mark = null;
				if (marks.contains(date)) {
					mark = new ShapeDrawable(new OvalShape());
					mark.getPaint().setColor(Color.RED);
					mark.setBounds(0, 0, dot, dot);
				}
				// Null clears a dot left from an earlier fill; a dot sits below the day number.
				t.setCompoundDrawables(null, null, null, mark);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	public void lastMonth() {
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
	}

	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
	}

	/** Marks each "yyyy-MM-dd" of dates with a dot; id is the kind of mark, all drawn alike. */
	public void addMarks(List<String> dates, int id) {
		// Marks only build up; no method here removes them, and id does not change the drawing.
		marks.addAll(dates);
		fill();
	}

	/** Gives the day date ("yyyy-MM-dd") the drawable resource as background, in every month shown. */
	public void setCalendarDayBgColor(String date, int drawableRes) {
		dayBgColors.put(date, drawableRes);
		fill();
	}

	public void removeAllBgColor() {
		dayBgColors.clear();
		fill();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		onCalendarDateChangedListener = listener;
	}

	/** Takes over a sideways drag from the day cells, so it turns the month instead of a click. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Sees every event, DOWN included, so the detector has the fling's start even while the
		// cells still get the events.
		gestureDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			if (mListView != null) {
				mListView.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// Returning true keeps the rest of an intercepted gesture coming here.
		return true;
	}
}
