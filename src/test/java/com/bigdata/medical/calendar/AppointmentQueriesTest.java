/*
 * Seeds appointments around the edges of a day and a month and reads what the agenda list and the
 * month grid show. Rows that belong to another doctor, rows deleted through Laoye.FrontDelete, and
 * rows on neighbouring days are the cases that must not appear. The month test walks the grid cell
 * by cell, keeping a date in step with it, and collects the days that carry a mark.
 */
package com.bigdata.medical.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.ui.CalendarActivity;
import com.bigdata.medical.ui.CalendarListActivity;
import com.bigdata.medical.utils.Laoye;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The appointments of a day (the agenda) and of a month (the dots of the month grid): only the
 * doctor's own, not deleted here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentQueriesTest extends CalendarTestBase {

	@Test
	public void dayHoldsDoctorsUndeletedAppointmentsOfThatDateByTime() {
		Patient p = patient("Xu", UID);
		// Stored out of order: 15:00 comes before 08:30, so the expected list proves the agenda
		// sorts by time.
		appointment(p, day(0) + " 15:00:00", "复查", 1, UID);
		appointment(p, day(0) + " 08:30:00", "种植", 1, UID);
		Laoye.FrontDelete(Calendar.class, appointment(p, day(0) + " 10:00:00", "拆线", 1, UID).ckeyid);
		// Doctor "7" is not the signed-in doctor, so the 09:00 appointment must be left out.
		appointment(p, day(0) + " 09:00:00", "洗牙", 1, "7");
		// These sit just before and exactly at midnight of the neighbouring days, testing both
		// edges of today.
		appointment(p, day(-1) + " 23:30:00", "补牙", 1, UID);
		appointment(p, day(1) + " 00:00:00", "根充", 1, UID);

		// Opened without extras, the agenda lists the current day.
		ListView list = (ListView) open(CalendarListActivity.class, null).findViewById(R.id.remind_list_view);
		List<String> shown = new ArrayList<String>();
		for (View row : rows(list)) {
			shown.add(text(row, R.id.text_time) + " " + text(row, R.id.remind_name));
		}
		assertEquals(Arrays.asList("08:30:00 种植", "15:00:00 复查"), shown);
	}

	@Test
	public void monthGridMarksDaysWithAppointmentsOfThisMonth() {
		// The first eight characters of "yyyy-MM-dd" give "yyyy-MM-", so adding a two-digit day
		// makes a date in this month.
		String month = day(0).substring(0, 8);
		Patient p = patient("He", UID);
		appointment(p, month + "03 09:00:00", "种植", 1, UID);
		appointment(p, month + "03 11:00:00", "复查", 1, UID);
		appointment(p, month + "12 09:00:00", "取模", 1, UID);
		Laoye.FrontDelete(Calendar.class, appointment(p, month + "20 09:00:00", "戴牙", 1, UID).ckeyid);
		appointment(p, month + "25 09:00:00", "开会", 1, "7");

		CalendarActivity screen = open(CalendarActivity.class, new Intent().putExtra("request", "patient"));
		ViewGroup grid = (ViewGroup) screen.findViewById(R.id.popupwindow_calendar);
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.DAY_OF_MONTH, 1);
		// Steps back to the Sunday on or before the 1st. If the 1st is a Wednesday (DAY_OF_WEEK
		// 4), SUNDAY (1) minus 4 is −3 days.
		c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
		List<String> marked = new ArrayList<String>();
		// Rows 1 to 6 hold the 42 day cells. Row 0 is not a day row, and c moves one day per cell
		// in step with the grid.
		for (int r = 1; r <= 6; r++) {
			for (int col = 0; col < 7; col++) {
				TextView cell = (TextView) ((ViewGroup) grid.getChildAt(r)).getChildAt(col);
				// Index 3 of getCompoundDrawables is the bottom drawable, the mark under a day
				// that has appointments.
				if (cell.getCompoundDrawables()[3] != null) {
					marked.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
				}
				c.add(java.util.Calendar.DAY_OF_MONTH, 1);
			}
		}
		// Day 03 is marked once despite two appointments. Day 20 is deleted, and day 25 belongs to
		// doctor "7".
		assertEquals(Arrays.asList(month + "03", month + "12"), marked);
	}
}
