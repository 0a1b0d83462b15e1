/*
 * Shows a month calendar in a centered, narrowed window whose header sits above a list, and marks
 * the days of the logged-in user's bookings for the shown month. onCreate wires the views,
 * initData opens the month of the "selectday" extra (or today's), and updateMonth fetches that
 * month's records through Laoye and marks their days. Clicking a day in a neighbouring month moves
 * the calendar there and re-marks it. Clicking a day in the shown month stores the date and its
 * weekday in the "SP" preferences, then closes the window half a second later through the handler.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.MainCalendarAdapter;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.KCalendar;
import com.bigdata.medical.widget.TitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

@SuppressLint("SimpleDateFormat")
public class MainCalendarActivity_bak extends Activity {

	public final static String M_C = "m_c";
	public static final String PAT = "p_a_t";
	public final static String TYPE = "type";

	public final static int TYPE_NEW = 2321;
	public final static int TYPE_EDIT = 2322;

	TitleBar mTitleBar;
	MainCalendarAdapter calendar_adapter;
	View header;
	TextView popupwindow_calendar_month;

	/** 年-月 日历 **/
	KCalendar calendar;

	RelativeLayout popupwindow_calendar_last_month;
	RelativeLayout popupwindow_calendar_next_month;
	ListView calendar_list_view;

	String date = null;
	Date mydate = null;
	String Request;


	@SuppressLint({ "HandlerLeak","ShowToast" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MainCalendarActivity_bak.this.finish();
				MainCalendarActivity_bak.this.onBackPressed();
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_calendar_for_window);
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		// The header is added to the list before initData calls setAdapter, because older Android
		// versions reject addHeaderView after an adapter is set.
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
		// The calendar gets a direct reference to the list that hosts it.
		calendar.mListView = calendar_list_view;
		calendar_adapter = new MainCalendarAdapter(MainCalendarActivity_bak.this);
		initData();
		setEvent();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		View decorView = getWindow().getDecorView();
		// Centers the window and makes it 80 pixels narrower than the display, e.g. a 1080 pixel
		// wide screen gives a 1000 pixel window.
		WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) decorView
				.getLayoutParams();
		lp.gravity = Gravity.CENTER;
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		lp.width = width - 80;
		getWindowManager().updateViewLayout(decorView, lp);
	}

	private void initData() {
		Intent intent = getIntent();
		Request = intent.getStringExtra("request");
		date = intent.getStringExtra("selectday");
		if (date == null)
			date = Utils.formatLongDate(new Date());
		// Shows the calendar's own year and month first; the text is replaced just below once the
		// date is parsed.
		popupwindow_calendar_month.setText(new StringBuilder(String.valueOf(
				calendar.getCalendarYear())).append("年")
				.append(calendar.getCalendarMonth()).append("月").toString());
		Date selectedMonth = new Date();
		if (date != null) {
			// The year is the text before the first dash and the month the text between the first
			// and last dash, so the date must have three dash-separated parts or parsing throws.
			int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt(date.substring(date.indexOf("-") + 1,
					date.lastIndexOf("-")));

			popupwindow_calendar_month.setText(new StringBuilder(String
					.valueOf(years)).append("年").append(month).append("月").toString());
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date,
					R.drawable.calendar_date_focused);
			java.util.Calendar shown = java.util.Calendar.getInstance();
			// java.util.Calendar months count from zero, so month 3 is set as 2, on the first day.
			shown.set(years, month - 1, 1);
			selectedMonth = shown.getTime();
		}
		updateMonth(selectedMonth);
		calendar_list_view.setAdapter(calendar_adapter);

	}

	private void updateMonth(Date selectmonthdate) {
		// When the login flag is set, user info is loaded from preferences first, before the
		// cached user's id is read below.
		if (SharePreferencesOperator.GetInstance().getLoginFlag(this))
			try {
				SharePreferencesOperator.GetInstance().getUserInfo(
						MainCalendarActivity_bak.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		List<Calendar> month_calendar_list = null;
		month_calendar_list = Laoye.getCalendarByMonth(
				UserInfoCache.getInstance().getUser().getId(),
				(selectmonthdate));
		List<String> dates = new ArrayList<String>();
		if (month_calendar_list != null) {
			for (int j = 0; j < month_calendar_list.size(); j++) {
				// Only the part of reserve_time before the first space is kept, and only when a
				// space exists; repeated days are added once, so each booked day is marked a
				// single time.
				String[] temps = month_calendar_list.get(j).reserve_time
						.split(" ");
				if (temps.length > 1 && !dates.contains(temps[0])) {

					dates.add(temps[0]);

				}
			}
		}
		calendar.addMarks(dates, 1);
	}

	/**
	 * Maps 0 to 6 (Sunday first, as Date.getDay returns) to a weekday character; any other value
	 * leaves it empty, so only the "星期" prefix is stored.
	 */
	public void CreateCalendar(int time) {
		String day = "";
		if (time == 0)
			day = "天";
		else if (time == 1)
			day = "一";
		else if (time == 2)
			day = "二";
		else if (time == 3)
			day = "三";
		else if (time == 4)
			day = "四";
		else if (time == 5)
			day = "五";
		else if (time == 6)
			day = "六";

		SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("MainCalendarActivityDate", date);
		editor.putString("MainCalendarActivityDay", "星期" + day);
		// commit writes synchronously, so the values are saved before the delayed close is
		// scheduled.
		editor.commit();
		new Thread() {
			public void run() {
				MainCalendarActivity_bak.this.handler.sendEmptyMessageDelayed(
						1, 500);
			};
		}.start();
	}

	private void setEvent() {
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			@Override
			@SuppressLint("SimpleDateFormat")
			public void onCalendarClick(int row, int col, String dateFormat) {
				try {
					// The month of the clicked cell is compared with the shown month; a difference
					// of 11 covers the year boundary, e.g. with month 1 shown, clicking a day of
					// month 12 gives 1 - 12 = -11 and counts as the previous month.
					if (dateFormat != null && !"".equals(dateFormat)) {
						int month = Integer.parseInt(dateFormat.substring(
								dateFormat.indexOf("-") + 1,
								dateFormat.lastIndexOf("-")));
						if (calendar.getCalendarMonth() - month == 1
								|| calendar.getCalendarMonth() - month == -11) { // 点击上月日期，跳转到上月
							calendar.lastMonth();
							// The clicked date, not the first of the month, is passed to
							// updateMonth to pick the month to fetch.
							updateMonth(new SimpleDateFormat("yyyy-MM-dd")
									.parse(dateFormat));
						} else if (month - calendar.getCalendarMonth() == 1
								|| month - calendar.getCalendarMonth() == -11) {
							calendar.nextMonth();
							updateMonth(new SimpleDateFormat("yyyy-MM-dd")
									.parse(dateFormat));
						} else {
							// Only one day stays highlighted: all backgrounds are cleared before
							// the new one is set.
							calendar.removeAllBgColor();
							calendar.setCalendarDayBgColor(dateFormat,
									R.drawable.calendar_date_focused);
							date = dateFormat;
							SimpleDateFormat myFormatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							try {
								mydate = myFormatter.parse(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							java.util.Calendar cDate = java.util.Calendar
									.getInstance();
							cDate.setTime(mydate);
							Date endDate = null;
							// Parsing and formatting again with yyyy-MM-dd rewrites the stored
							// date with two-digit month and day, so a clicked value with
							// single-digit parts is saved zero-padded.
							endDate = myFormatter.parse(myFormatter
									.format(cDate.getTime()));
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							date = sdf.format(endDate);
							// 星期几 (0 = 星期天)
							@SuppressWarnings("deprecation")
							int day = endDate.getDay();
							CreateCalendar(day);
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
				// Keeps the title in step whenever the calendar changes month, whether by the
				// arrow buttons or by a click on a neighbouring month's day.
				popupwindow_calendar_month.setText(new StringBuilder(String
						.valueOf(year)).append("年").append(month).append("月").toString());
			}
		});
		// 上月监听按钮
		popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});

		// 下月监听按钮
		popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
	};

}
