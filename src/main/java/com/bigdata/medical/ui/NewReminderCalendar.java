/*
 * Shows a paged month calendar above a list of half-hour slots for one day, and puts that day's
 * reminders into the slots they cover. Initial data load, a date tap and the today button each set
 * CurrentDate and call updateData, which fetches the day's reminders through Laoye.getCalendar and
 * then calls updateDay to group them by slot label. CreateCalendarRemind turns a chosen slot into
 * an intent. For the new-reminder type it opens NewRemindCase, and a reply carrying "return"
 * "true" also closes this screen. For the edit type it hands the chosen start straight back to the
 * caller.
 */
package com.bigdata.medical.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.ClinicAppointmentAdapter;
import com.bigdata.medical.calendar.doim.CalendarViewBuilder;
import com.bigdata.medical.calendar.doim.CustomDate;
import com.bigdata.medical.calendar.widget.CalendarView;
import com.bigdata.medical.calendar.widget.CalendarViewPagerLisenter;
import com.bigdata.medical.calendar.widget.CustomViewPagerAdapter;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.entity.ClinicAppointmentEntity;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewReminderCalendar extends BaseActivity implements View.OnClickListener, CalendarView.CallBack,
		ClinicAppointmentAdapter.Host {

	private ViewPager viewPager;
	private CalendarView[] views;
	private CalendarViewBuilder builder = new CalendarViewBuilder();
	private TextView showMonthView;
	private TextView todayCalendarView;
	private View header;
	PopupWindow mPopupWindow;

	@Override
	protected void onInitView(Bundle arg0) {
		setContentViewWithActionBar(R.layout.activity_reminder_calendar);
		// The header holds the pager, month label and today button, and is added to the slot list
		// as a header view, so the calendar scrolls together with the slots.
		header = LayoutInflater.from(mContext).inflate(
				R.layout.header_reminder_calendar, null);
		viewPager = (ViewPager) header.findViewById(R.id.viewpager);
		showMonthView = (TextView) header.findViewById(R.id.show_month_view);
		appointListView = (ListView) findViewById(R.id.chair_list_view);
		mTitleBar.setTitleText("选择日期");
		mTitleBar.setLeftBack();
		// Five calendar views are built with this activity as their callback, which is how
		// clickDate and changeDate get called.
		views = builder.createMassCalendarViews(this, 5, this);
		todayCalendarView = (TextView) header
				.findViewById(R.id.today_calendar_button);
		todayCalendarView.setOnClickListener(this);
		setViewPager();
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// The pager is sized to the full display width and half the display height.
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(width,
				height / 2));
		appointListView.addHeaderView(header);

	}

	private void setViewPager() {
		CustomViewPagerAdapter<CalendarView> viewPagerAdapter = new CustomViewPagerAdapter<CalendarView>(
				views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(498);
		// The page-change listener is given the same adapter that backs the pager.
		viewPager.setOnPageChangeListener(new CalendarViewPagerLisenter(
				viewPagerAdapter));
	}

	ClinicAppointmentAdapter appoint_adapter;
	/**
	 * updateDay clears and refills this same list instance rather than replacing it, so anything
	 * holding the reference sees the new slots.
	 */
	public List<ClinicAppointmentEntity> CurrentCalendarList = new ArrayList<ClinicAppointmentEntity>();
	ListView appointListView;

	public List<ClinicAppointmentEntity> getCurrentCalendarList() {
		return CurrentCalendarList;
	}

	List<Calendar> mRemindList = new ArrayList<Calendar>();
	Date CurrentDate;

	/**
	 * These values are compared with the launching intent's "type" extra in CreateCalendarRemind.
	 * A missing extra counts as TYPENEW.
	 */
	public static int TYPENEW = 0;
	public static int TYPEEDIT = 1;

	@Override
	protected void onInitData() {
		CurrentDate = new Date();
		updateData();
	}

	private void updateData() {

		// A new adapter is built and attached on every reload. Reminders are then queried for
		// CurrentDate formatted as zero-padded year-month-day.
		appoint_adapter = new ClinicAppointmentAdapter(mContext);
		appointListView.setAdapter(appoint_adapter);
		mRemindList = Laoye.getCalendar(UserInfoCache.getInstance().getUser()
				.getId(), new SimpleDateFormat("yyyy-MM-dd")
				.format(CurrentDate));
		updateDay();
	}

	@Override
	protected void onSetEvent() {

	}

	private void updateDay() {
		CurrentCalendarList.clear();
		// Hours 8 to 18 with ":00" and ":30" give 22 slots, 08:00 through 18:30. Single-digit
		// hours are padded, so 8 becomes "08".
		for (int i = 8; i <= 18; i++) {
			String temp = String.valueOf(i);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			CurrentCalendarList.add(new ClinicAppointmentEntity(temp + ":00"));
			CurrentCalendarList.add(new ClinicAppointmentEntity(temp + ":30"));
		}
		try {
			// 获取属于本天的数据
			String[] temps;
			Map<String, List<Object>> day_map = new HashMap<String, List<Object>>();
			if (mRemindList != null)
				for (int j = 0; j < mRemindList.size(); j++) {
					// reserve_time is split at the space, and only the part after it is used.
					// Entries without a space are skipped.
					temps = mRemindList.get(j).reserve_time.split(" ");
					if (temps.length > 1) {
						if (!day_map.containsKey(temps[1])) {
							if (!day_map.containsKey(temps[1].substring(0,
									temps[1].lastIndexOf(":")))) {
								// Keys are the time part cut at its last colon, so "09:30:00"
								// becomes "09:30" and matches a slot label.
								day_map.put(temps[1].substring(0,
										temps[1].lastIndexOf(":")),
										new ArrayList<Object>());
							}
							day_map.get(
									temps[1].substring(0,
											temps[1].lastIndexOf(":"))).add(
									mRemindList.get(j));

							// Longer reminders are also added to each following half hour. For
							// duration 1.5 from 09:00, i=1 adds 09:30 and i=1.5 adds 10:00, so the
							// reminder lands in three slots. For duration 1 it lands in 09:00 and
							// 09:30.
							if (mRemindList.get(j).duration > 0.5) {
								Date temp = Utils
										.getDateByString(mRemindList.get(j).reserve_time);
								double i = 1;
								for (; i <= mRemindList.get(j).duration; i += 0.5) {
									temp = new Date(temp.getTime()
											+ (1000 * 60 * 30));
									String tempStr = Utils
											.formatLongDateTime(temp)
											.split(" ")[1];
									if (!day_map.containsKey(tempStr
											.substring(0,
													tempStr.lastIndexOf(":")))) {
										day_map.put(
												tempStr.substring(0,
														tempStr.lastIndexOf(":")),
												new ArrayList<Object>());
									}
									day_map.get(
											tempStr.substring(
													0,
													tempStr.lastIndexOf(":")))
											.add(mRemindList.get(j));
								}

							}
						}
					}
				}
			// Only keys equal to a slot label are copied. Times before 08:00 or after 18:30 are
			// dropped.
			for (int i = 0; i < CurrentCalendarList.size(); i++) {
				if (day_map.containsKey(CurrentCalendarList.get(i).time)) {
					CurrentCalendarList.get(i).appointment.addAll(day_map
							.get(CurrentCalendarList.get(i).time));
				}
			}

			appoint_adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setShowDateViewText(int year, int month) {
		showMonthView.setText(year + "年" + month + "月");
	}

	@Override
	public void clickDate(CustomDate date, CalendarView.State state) {
		builder.setClickDate(date);
		builder.goCalendarViews(date);
		CurrentDate = date.getDate();
		updateData();
	}

	@Override
	public void changeDate(CustomDate date) {
		setShowDateViewText(date.year, date.month);
	}

	@Override
	public void onMesureCellHeight(int cellSpace) {

	}

	public void CreateCalendarRemind(double duration, String duration_str,
			String selecttime) {
		Intent i = getIntent();
		Intent it = new Intent(mContext, NewRemindCase.class);
		// The start is CurrentDate's date, a space, the slot and ":00", so slot "09:30" becomes
		// "<date> 09:30:00".
		it.putExtra("selectdate", Utils.formatLongDate(CurrentDate) + " "
				+ selecttime + ":00");
		it.putExtra("duration", duration);
		it.putExtra("duration_str", duration_str);
		it.putExtra("request", "patient");
		if (i != null && i.getIntExtra("type", TYPENEW) == NewReminderCalendar.TYPENEW) {
			// When the caller supplied "p_a_t", it is forwarded with "name". Otherwise type 0 is
			// set on the outgoing intent.
			if (i.getSerializableExtra("p_a_t") != null) {
				int a_id = i.getIntExtra("type", 2321);
				// 数据传入NewRemindCase再处理
				it.putExtra("p_a_t", i.getSerializableExtra("p_a_t"));
				it.putExtra("request", "patient");
				it.putExtra("name", i.getStringExtra("name"));
			} else {
				it.putExtra("type", 0);
			}
			// NewRemindCase reads the start under "time"; EditRemindCase reads "selectdate".
			it.putExtra("time", it.getStringExtra("selectdate"));
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(it, 1);
		}else if(i.getIntExtra("type", NewReminderCalendar.TYPENEW) == NewReminderCalendar.TYPEEDIT){
			//改时间返回
			it.putExtra("return", "true");
			setResult(RESULT_OK, it);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.today_calendar_button:
			// Resets both the stored date and the calendar views to a new CustomDate, then reloads
			// the slots.
			CurrentDate = new Date();
			builder.goCalendarViews(new CustomDate());
			updateData();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null)
				if (data.getStringExtra("return").contentEquals("true")) {
					finish();
				}
			break;

		}
	}

}
