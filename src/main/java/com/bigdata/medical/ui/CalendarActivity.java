/*
 * Lets the user pick a day on a month calendar, see that day's appointments in half-hour slots,
 * and open NewRemindCase to book a slot. The KCalendar widget and the month arrows sit in a header
 * view added to the ListView, whose CalendarAdapter is notified whenever the public
 * CurrentCalendarList changes. The shared field date holds the selected day. updateMonth marks the
 * days that have appointments, and updateDay rebuilds the slots for date. A successful booking
 * result is passed back to the caller, and the activity then finishes.
 */
package com.bigdata.medical.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.CalendarAdapter;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.entity.CalendarEntity;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.KCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarActivity extends Activity {
	TextView popupwindow_calendar_month;
	RelativeLayout popupwindow_calendar_last_month;
	RelativeLayout popupwindow_calendar_next_month;
	KCalendar calendar;
	private Patient patient;
	/**
	 * Slots for the selected day; updateDay clears and refills this same list instance instead of
	 * replacing it.
	 */
	public List<CalendarEntity> CurrentCalendarList = new ArrayList<CalendarEntity>();
	/**
	 * Extra key under which the patient is passed to NewRemindCase.
	 */
	public static final String PAT = "p_a_t";
	ListView calendar_list_view;
	View header;
	CalendarAdapter calendar_adapter;
	public static final String TYPE = "type";
	public static final String M_C = "m_c";
	/**
	 * Value placed under TYPE so that NewRemindCase opens in create mode.
	 */
	public static final int TYPE_NEW = 2321;
	public static final int TYPE_EDIT = 2322;
	/**
	 * The caller's request extra, passed on to NewRemindCase without change.
	 */
	String Request;
	/**
	 * Selected day; it is parsed with yyyy-MM-dd and split on hyphens, so it must be in that form.
	 * It defaults to today in initData.
	 */
	String date = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_calendar);
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}

		// The calendar and month controls are inflated as a list header so they scroll together
		// with the slots.
		header = LayoutInflater.from(this).inflate(R.layout.header_calendar,
				null);
		popupwindow_calendar_month = (TextView) header
				.findViewById(R.id.popupwindow_calendar_month);
		calendar = (KCalendar) header.findViewById(R.id.popupwindow_calendar);
		popupwindow_calendar_last_month = (RelativeLayout) header
				.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_next_month = (RelativeLayout) header
				.findViewById(R.id.popupwindow_calendar_next_month);

		calendar_list_view = (ListView) findViewById(R.id.calendar_list_view);
		calendar_list_view.addHeaderView(header);

		calendar.mListView = calendar_list_view;
		calendar_adapter = new CalendarAdapter(this);

		// initData must run after the views are bound because it writes to the month label, the
		// calendar and the list.
		initData();
		setEvent();
	}

	private void initData() {
		Intent intent = getIntent();
		patient = (Patient) intent.getSerializableExtra("patient");
		Request = intent.getStringExtra("request");
		date = intent.getStringExtra("selectday");
		if (date == null) {
			date = Utils.formatLongDate(new Date());
		}
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");
		if (date != null) {
			// Year and month are the parts around the first and last hyphen; parseInt turns a
			// month part of 03 into 3, so the label shows no leading zero.
			int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt(date.substring(date.indexOf("-") + 1,
					date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date,
					R.drawable.calendar_date_focused);
		}

		// Marks are loaded for the month holding the selected date.
		try {
			updateMonth(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			// If date cannot be parsed, the marks fall back to the current month.
			updateMonth(new Date());
		}
		updateDay();

		// The adapter is attached only after updateDay has filled the slots.
		calendar_list_view.setAdapter(calendar_adapter);
	}

	/**
	 * Collects the distinct day parts of the month's appointments and passes them to addMarks with
	 * 1. Entries whose reserve_time has no part after the space are skipped.
	 */
	private void updateMonth(Date selectmonthdate) {
		// 查询当月预约，收集有预约的日期
		List<com.bigdata.medical.db.Calendar> month_calendar_list = Laoye
				.getCalendarByMonth(UserInfoCache.getInstance().getUser()
						.getId(), selectmonthdate);
		List<String> dates = new ArrayList<String>();

		if (month_calendar_list != null) {
			for (int j = 0; j < month_calendar_list.size(); j++) {
				String[] temps = month_calendar_list.get(j).reserve_time
						.split(" ");
				// reserve_time is split on its space, so a value in the yyyy-MM-dd HH:mm:ss form
				// that CreateCalendar sends gives the day as the first part.
				if (temps.length > 1) {
					if (!dates.contains(temps[0]))
						dates.add(temps[0]);
				}
			}
		}
		// 重绘当前月日历
		calendar.addMarks(dates, 1);
	}

	/**
	 * Builds 22 slots, 08:00 through 18:30 every half hour (hours 8 to 18, two each), then
	 * attaches each appointment of the selected day to the slot with the same HH:mm.
	 */
	private void updateDay() {
		CurrentCalendarList.clear();
		for (int i = 8; i <= 18; i++) {
			String temp = String.valueOf(i);
			// Pads hours below 10 so that the keys match the HH form; for example, 8 becomes 08.
			if (temp.length() == 1)
				temp = "0" + temp;
			CurrentCalendarList.add(new CalendarEntity(temp + ":00", null));
			CurrentCalendarList.add(new CalendarEntity(temp + ":30", null));
		}
		try {
			List<com.bigdata.medical.db.Calendar> day_calendar_list = Laoye
					.getCalendar(UserInfoCache.getInstance().getUser().getId(),
							new SimpleDateFormat("yyyy-MM-dd").parse(date));
			if (day_calendar_list != null) {
				Map<String, com.bigdata.medical.db.Calendar> day_map = new HashMap<String, com.bigdata.medical.db.Calendar>();
				for (int j = 0; j < day_calendar_list.size(); j++) {
					String[] temps = day_calendar_list.get(j).reserve_time
							.split(" ");
					if (temps.length > 1) {
						// The key drops the seconds, so 09:30:00 becomes 09:30 and fills that
						// slot, while 09:15:00 becomes 09:15, matches no slot and is not shown.
						String key = temps[1].substring(0, temps[1]
								.lastIndexOf(":"));
						// When two appointments fall in the same slot, only the first one returned
						// is kept.
						if (!day_map.containsKey(key)) {
							day_map.put(key, day_calendar_list.get(j));
						}
					}
				}
				for (int i = 0; i < CurrentCalendarList.size(); i++) {
					if (day_map.containsKey(CurrentCalendarList.get(i).time)) {
						CurrentCalendarList.get(i).calendar = day_map
								.get(CurrentCalendarList.get(i).time);
					}
				}

			}
			calendar_adapter.notifyDataSetChanged();
		} catch (ParseException e) {
			// On a parse failure the adapter is not notified, so the list keeps showing the empty
			// slots.
			e.printStackTrace();
		}

	}

	/**
	 * Opens NewRemindCase for the selected date at the given HH:mm slot and appends :00 so the
	 * time takes the form updateDay splits on. Request code 1 is the one onActivityResult checks.
	 */
	public void CreateCalendar(String time) {
		Intent i = new Intent(this, NewRemindCase.class);
		i.putExtra(TYPE, TYPE_NEW);
		i.putExtra(PAT, patient);
		i.putExtra("time", date + " " + time + ":00");
		i.putExtra("request", Request);
		startActivityForResult(i, 1);
	}

	private void setEvent() {
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				try {
					if (dateFormat != null && !"".equals(dateFormat)) {
						// The month is the text between the first and last hyphen of the tapped
						// date.
						int month = Integer.parseInt(dateFormat.substring(
								dateFormat.indexOf("-") + 1,
								dateFormat.lastIndexOf("-")));
						// A tapped day from the previous or next month switches the shown month
						// instead of selecting the day. The -11 difference covers the year wrap:
						// showing month 1 and tapping month 12 gives 1 - 12 = -11, so lastMonth
						// runs.
						if (calendar.getCalendarMonth() - month == 1//点击上月日期（含跨年）
								|| calendar.getCalendarMonth() - month == -11) {
							calendar.lastMonth();
							updateMonth(new SimpleDateFormat("yyyy-MM-dd")
									.parse(dateFormat));
						} else if (month - calendar.getCalendarMonth() == 1//点击下月日期（含跨年）
								|| month - calendar.getCalendarMonth() == -11) {
							calendar.nextMonth();
							updateMonth(new SimpleDateFormat("yyyy-MM-dd")
									.parse(dateFormat));
						} else {
							// Old highlights are cleared before the tapped day is focused; it then
							// becomes date and its slots are reloaded.
							calendar.removeAllBgColor();
							calendar.setCalendarDayBgColor(dateFormat,
									R.drawable.calendar_date_focused);
							date = dateFormat;
							updateDay();
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				// Keeps the header label in step with the year and month the widget reports.
				popupwindow_calendar_month
						.setText(year + "年" + month + "月");
			}
		});

		popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow buttons only move the shown month; they do not reload the marks or
				// change date.
				calendar.lastMonth();
			}
		});

		popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a RESULT_OK from the booking screen with a non-empty return string is forwarded
			// to this activity's caller, which then closes; otherwise the calendar stays open.
			if (requestCode == 1&&!data.getStringExtra("return").contentEquals("")) {
				Intent intent = new Intent();
				intent.putExtra("return", data.getStringExtra("return"));
				this.setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
		}
	}
}
