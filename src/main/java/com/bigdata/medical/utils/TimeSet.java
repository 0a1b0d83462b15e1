/*
 * Opens a date picker preset to today and posts the chosen date on the EventBus as an
 * E.BackResultEvent. The event carries the caller's flag and the date in epoch milliseconds. The
 * flag is static, so the event carries the flag of the most recent setTime call.
 */
package com.bigdata.medical.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeSet {

	private static DatePickerDialog datePickerDialog = null;
	private static int mFlag;

	public static void setTime(Context context, int flag) {
		mFlag = flag;
		tpd_init(context);
		datePickerDialog.show();

	}

	private static void tpd_init(Context context) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		datePickerDialog = new DatePickerDialog(context, dateSetListener, year,
				month, day);

	}

	private static DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			datePickerDialog.dismiss();

			Calendar mic = Calendar.getInstance();
			// Only year, month and day are replaced, so the current time of day remains;
			// monthOfYear is 0-based, as Calendar expects.
			mic.set(year, monthOfYear, dayOfMonth);
			E.BackResultEvent e = new E.BackResultEvent(mFlag,
					Long.valueOf(mic.getTimeInMillis()));
			EventBus.getDefault().post(e);
		}
	};

}
