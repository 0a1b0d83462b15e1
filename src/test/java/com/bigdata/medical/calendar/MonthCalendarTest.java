/*
 * Opens the month calendar with seeded appointments and checks the drawer list below it: today's
 * rows for this doctor only, the row popup's SMS and reminder actions, confirmed deletion, and a
 * tap on another weekday in the visible week. The textView hint is GONE when today has
 * appointments and VISIBLE when it has none. Today's rows and another day's rows use different
 * colours.
 */
package com.bigdata.medical.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.ui.BillDetailActivity;
import com.bigdata.medical.ui.MainCalendarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * J26: the month calendar lists the clicked day's appointments in its drawer; a row's popup leads
 * to the appointment, the patient and an SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthCalendarTest extends CalendarTestBase {

	@Test
	public void drawerListsTodaysAppointmentsAndRowPopupOpensThem() {
		Patient p = patient("Zhao", UID);
		Calendar c = appointment(p, day(0) + " 09:30:00", "种植", 1, UID);
		// This appointment belongs to doctor 7, so the drawer leaves it out and shows one row.
		appointment(patient("Gone", UID), day(0) + " 11:00:00", "拆线", 1, "7");

		MainCalendarActivity screen = open(MainCalendarActivity.class, null);

		List<View> rows = rows((ListView) screen.findViewById(R.id.remind_list_view));
		assertEquals(1, rows.size());
		View row = rows.get(0);
		// The drawer shows the time as hours and minutes only.
		assertEquals("09:30", text(row, R.id.text_time));
		assertEquals("Zhao", text(row, R.id.patient_name));
		assertEquals("种植", text(row, R.id.remind_name));
		assertEquals(screen.getResources().getColor(R.color.green),
				((TextView) row.findViewById(R.id.remind_name)).getCurrentTextColor());
		assertEquals(View.GONE, screen.findViewById(R.id.textView).getVisibility());

		row.findViewById(R.id.remoter_editor_item_container).performClick();
		popup().findViewById(R.id.button_sms).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		// The SMS action addresses the patient's phone through an smsto: URI.
		assertEquals("smsto:" + p.patient_phone, sms.getDataString());

		row.findViewById(R.id.remoter_editor_item_container).performClick();
		popup().findViewById(R.id.button_reminder).performClick();
		// The reminder action leads to the bill detail, where a one-hour duration reads 1时0分.
		Activity detail = follow(screen);
		assertEquals(BillDetailActivity.class, detail.getClass());
		assertEquals(c.reserve_time, text(detail, R.id.text_time));
		assertEquals("Zhao", text(detail, R.id.text_patient));
		assertEquals("1时0分", text(detail, R.id.text_duration));
	}

	@Test
	public void rowDeleteConfirmedRemovesTheAppointmentFromTheDay() {
		Calendar gone = appointment(patient("Zhao", UID), day(0) + " 09:30:00", "种植", 1, UID);
		appointment(patient("Lin", UID), day(0) + " 10:30:00", "洗牙", 1, UID);
		MainCalendarActivity screen = open(MainCalendarActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.remind_list_view);

		// The delete control on the first row, the 09:30 appointment, asks for confirmation before
		// removing anything.
		rows(list).get(0).findViewById(R.id.remoter_editor_confirmdelete).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("是否删除？", text(dialog, R.id.text_content));
		dialog.findViewById(R.id.button_ok).performClick();

		List<View> rows = rows(list);
		assertEquals(1, rows.size());
		assertEquals("Lin", text(rows.get(0), R.id.patient_name));
		// kept for the next sync, marked deleted
		assertEquals(-1L, stored(gone.ckeyid).is_sync);
	}

	@Test
	public void tappedDayOfTheWeekShowsItsAppointmentsAndTodayComesBack() {
		// Picks a day of this week that is never today: Sunday, or Monday when today is Sunday.
		java.util.Calendar other = java.util.Calendar.getInstance();
		boolean sunday = other.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY;
		other.set(java.util.Calendar.DAY_OF_WEEK, sunday ? java.util.Calendar.MONDAY : java.util.Calendar.SUNDAY);
		Patient p = patient("Lin", UID);
		appointment(p, new SimpleDateFormat("yyyy-MM-dd").format(other.getTime()) + " 17:00:00", "洗牙", 0.5, UID);
		MainCalendarActivity screen = open(MainCalendarActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.remind_list_view);
		// Today has no appointments here, so the hint shows.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textView).getVisibility());

		// the open drawer leaves the week of the clicked day above it
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.viewpager);
		View week = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The child whose left edge equals the pager's scroll offset is the page in view.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				week = pager.getChildAt(i);
			}
		}
		// x is the centre of the weekday's column, so Sunday (1) gives 0.5/7 of the width and
		// Monday (2) gives 1.5/7, while y = height / 12 sits near the top edge.
		float x = (other.get(java.util.Calendar.DAY_OF_WEEK) - 0.5f) * week.getWidth() / 7, y = week.getHeight() / 12f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 10 ms apart make one tap.
		week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		week.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		List<View> rows = rows(list);
		assertEquals(1, rows.size());
		assertEquals("Lin", text(rows.get(0), R.id.patient_name));
		// Another day's row uses red where today's row used green.
		assertEquals(screen.getResources().getColor(R.color.red),
				((TextView) rows.get(0).findViewById(R.id.remind_name)).getCurrentTextColor());

		screen.findViewById(R.id.today_calendar_button).performClick();
		// The today button hides the list again and brings back the hint, as today has nothing
		// booked.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textView).getVisibility());
	}
}
