/*
 * A plain mutable value type; since its fields are public, a date used as a hash key must not be
 * changed afterwards.
 */
package com.bigdata.medical.calendar.doim;

import java.util.Calendar;
import java.util.Date;

/**
 * One day of the calendar pages: year, month (1-12) and day. Two dates are equal when all three
 * are.
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	/** Today. */
	public CustomDate() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar counts months from 0, so 1 is added to keep month in 1-12.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	/** Midnight of this day. */
	public Date getDate() {
		Calendar c = Calendar.getInstance();
		// clear() drops the time of day, leaving midnight, and month - 1 turns the month back into
		// Calendar's 0-based form.
		c.clear();
		c.set(year, month - 1, day);
		return c.getTime();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CustomDate))
			return false;
		CustomDate d = (CustomDate) o;
		return year == d.year && month == d.month && day == d.day;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: year 1, month 2, day 3 gives (12 + 2) * 31 + 3 = 437.
		return (year * 12 + month) * 31 + day;
	}
}
