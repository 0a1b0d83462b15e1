/*
 * Each page keeps its days and their states in two parallel arrays. fill() rebuilds them whenever
 * the shown date or the style changes, and onDraw and onTouchEvent only read them. A rebuild asks
 * Laoye.getCalendarByMonth for each month the page touches, so it costs one lookup per month.
 * Clicks and date changes go out through CallBack, which also hears the row height measured in
 * onSizeChanged.
 */
package com.bigdata.medical.calendar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bigdata.medical.calendar.doim.CustomDate;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One page of the reminder calendar, drawn by hand: six weeks around a month (MONTH_STYLE) or the
 * single week holding the page's date (style 1, the top row). Days on which the current user has
 * reminders are ALARM_DAY and carry a dot.
 */
@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
public class CalendarView extends View {
	public static final int MONTH_STYLE = 0;
	private static final int ROWS = 6;
	private static final int COLS = 7;

	public enum State {
		TODAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, ALARM_DAY
	}

	public interface CallBack {
		void clickDate(CustomDate date, State state);

		void changeDate(CustomDate date);

		/** Height of one row of days, in pixels. */
		void onMesureCellHeight(int cellSpace);
	}

	private final CallBack callBack;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final CustomDate[] days = new CustomDate[ROWS * COLS];
	private final State[] states = new State[ROWS * COLS];
	// Finger travel shorter than this many pixels between down and up counts as a tap rather than
	// a swipe.
	private final int touchSlop;
	private CustomDate showDate = new CustomDate();
	private CustomDate clickDate;
	private int style = MONTH_STYLE;
	private float cellWidth, cellHeight, downX, downY;
	/** Pages between this one and the pager's current page; set by CalendarViewPagerLisenter. */
	int offset;

	public CalendarView(Context context, CallBack callBack) {
		super(context);
		this.callBack = callBack;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
		fill();
	}

	/** Shows date moved by this page's offset. */
	public void goDate(CustomDate date) {
		// Example: in month style, a page with offset -1 given the 15th of a month shows the 15th
		// of the month before.
		showDate = shift(date, offset);
		fill();
		invalidate();
		// Only the page the pager shows reports the change, so the callback hears one date per
		// move.
		if (offset == 0) {
			callBack.changeDate(showDate);
		}
	}

	public void switchStyle(int style) {
		this.style = style;
		fill();
		invalidate();
	}

	public void setClickDate(CustomDate date) {
		clickDate = date;
		invalidate();
	}

	CustomDate getShowDate() {
		return showDate;
	}

	/** date moved by steps months (month style) or weeks (week style). */
	CustomDate shift(CustomDate date, int steps) {
		Calendar c = Calendar.getInstance();
		c.setTime(date.getDate());
		// Calendar.add clamps the day, so moving the 31st forward into a 30-day month lands on the
		// 30th.
		c.add(style == MONTH_STYLE ? Calendar.MONTH : Calendar.WEEK_OF_YEAR, steps);
		return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private int cellCount() {
		// Drawing and taps stop at this count, so a week page uses only the first of the six rows.
		return style == MONTH_STYLE ? ROWS * COLS : COLS;
	}

	/** Lays out the days of the page from the Sunday on or before its first day. */
	private void fill() {
		Calendar c = Calendar.getInstance();
		c.setTime(showDate.getDate());
		if (style == MONTH_STYLE) {
			// A month page counts from day 1; a week page counts from the shown day itself.
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		// Steps back to Sunday: if the start is a Wednesday (DAY_OF_WEEK 4), SUNDAY (1) minus 4
		// moves back 3 days.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		Set<String> alarms = alarmDays(c);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		CustomDate today = new CustomDate();
		for (int i = 0; i < cellCount(); i++) {
			CustomDate d = new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
			// Month distance from the shown month. A December cell on a January page gives (y*12 +
			// 12) - ((y+1)*12 + 1) = -1.
			int months = d.year * 12 + d.month - (showDate.year * 12 + showDate.month);
			days[i] = d;
			// Order matters: in month style, days outside the shown month are marked past or next
			// even when they hold reminders or are today, so they get no dot and no today colour.
			if (style == MONTH_STYLE && months < 0) {
				states[i] = State.PAST_MONTH_DAY;
			} else if (style == MONTH_STYLE && months > 0) {
				states[i] = State.NEXT_MONTH_DAY;
			} else if (alarms.contains(f.format(c.getTime()))) {
				states[i] = State.ALARM_DAY;
			} else if (d.equals(today)) {
				states[i] = State.TODAY;
			} else {
				states[i] = State.CURRENT_MONTH_DAY;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/** The "yyyy-MM-dd" days of the current user's reminders in the months the page touches. */
	private Set<String> alarmDays(Calendar first) {
		Set<String> set = new HashSet<String>();
		// last is the final cell's day: 41 days after the first for a month page, 6 for a week
		// page.
		Calendar last = (Calendar) first.clone();
		last.add(Calendar.DAY_OF_MONTH, cellCount() - 1);
		Calendar c = (Calendar) first.clone();
		// Starting from day 1 keeps monthly steps from drifting on short months. The loop ends
		// after the month holding last, so a month page running from the previous month into the
		// next one makes three lookups.
		c.set(Calendar.DAY_OF_MONTH, 1);
		String userId = UserInfoCache.getInstance().getUser().getId();
		for (; !c.after(last); c.add(Calendar.MONTH, 1)) {
			List<com.bigdata.medical.db.Calendar> list = Laoye.getCalendarByMonth(userId, c.getTime());
			if (list != null) {
				for (com.bigdata.medical.db.Calendar r : list) {
					// Keeps the part before the first space of reserve_time, which matches the
					// yyyy-MM-dd keys that fill() builds.
					set.add(r.reserve_time.split(" ")[0]);
				}
			}
		}
		return set;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The height is always split into six rows, even on a week page, so the callback always
		// gets one sixth of it.
		cellWidth = w / (float) COLS;
		cellHeight = h / (float) ROWS;
		// Text size is a third of the smaller cell side: 60 by 40 px cells give 40 / 3 ≈ 13.3 px.
		paint.setTextSize(Math.min(cellWidth, cellHeight) / 3);
		callBack.onMesureCellHeight((int) cellHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is 40% of the smaller side, so the click circle stays inside its cell.
		float r = Math.min(cellWidth, cellHeight) * 0.4f;
		for (int i = 0; i < cellCount(); i++) {
			float x = (i % COLS + 0.5f) * cellWidth;
			float y = (i / COLS + 0.5f) * cellHeight;
			// The clicked day overrides every state. A null clickDate matches no cell, because
			// equals rejects anything that is not a CustomDate.
			if (days[i].equals(clickDate)) {
				paint.setColor(0xff2fa8e1);
				canvas.drawCircle(x, y, r, paint);
				paint.setColor(Color.WHITE);
			} else if (states[i] == State.TODAY) {
				paint.setColor(0xff2fa8e1);
			} else if (states[i] == State.PAST_MONTH_DAY || states[i] == State.NEXT_MONTH_DAY) {
				paint.setColor(0xffbbbbbb);
			} else {
				paint.setColor(0xff333333);
			}
			// ascent is negative and descent positive, so subtracting half their sum moves the
			// baseline down until the digits are centred on y.
			canvas.drawText(String.valueOf(days[i].day), x, y - (paint.ascent() + paint.descent()) / 2, paint);
			if (states[i] == State.ALARM_DAY) {
				paint.setColor(0xffe8543f);
				canvas.drawCircle(x, y + r * 0.7f, r / 8, paint);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(e.getX() - downX) < touchSlop
				&& Math.abs(e.getY() - downY) < touchSlop) {
			// The cell comes from the down point. On a week page, a tap below the first row gives
			// an index past cellCount and is ignored; col < COLS drops a touch at the right edge.
			int col = (int) (downX / cellWidth);
			int i = (int) (downY / cellHeight) * COLS + col;
			if (col < COLS && i < cellCount()) {
				callBack.clickDate(days[i], states[i]);
			}
		}
		// Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to this
		// view.
		return true;
	}
}
