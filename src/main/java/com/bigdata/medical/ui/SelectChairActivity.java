/*
 * Shows a half-hour grid of one day, from 08:00 to 18:30, for a chosen date, clinic and seat, and
 * returns the chosen slot to the caller. The grid holds that seat's appointments and the user's
 * local calendar reminders. onInitData takes the date from the intent, and updateData loads
 * reminders through Laoye and starts a clinic query on a worker thread. Each query runnable is
 * handed clinic_handler, whose message code says which list arrived; clinic and seat spinner
 * selections chain the seat and appointment queries. updateDay merges the lists into
 * CurrentCalendarList, and CreateCalendarRemind packs the result and finishes.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.ClinicAppointmentAdapter;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.db.ClinicAppointment;
import com.bigdata.medical.db.Seat;
import com.bigdata.medical.entity.ClinicAppointmentEntity;
import com.bigdata.medical.runnable.QueryAppointmentByClinicAndSeat;
import com.bigdata.medical.runnable.QueryClinic;
import com.bigdata.medical.runnable.QuerySeatList;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.CalendarView;
import com.bigdata.medical.widget.ICalendarViewCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectChairActivity extends BaseActivity implements ClinicAppointmentAdapter.Host {

	TextView select_date;
	Spinner select_clinic;
	Spinner select_chair;
	ListView appointListView;
	LinearLayout linear_select_date;
	// 诊所列表
	List<Clinic> mClinicList = new ArrayList<Clinic>();
	/**
	 * Seat spinner position i maps to mSeatList index i; each seat query result replaces this list
	 * wholesale.
	 */
	List<Seat> mSeatList = new ArrayList<Seat>();
	List<ClinicAppointment> mAppointList = new ArrayList<ClinicAppointment>();

	ArrayAdapter clinic_adapter;
	ArrayAdapter seat_adapter;
	ClinicAppointmentAdapter appoint_adapter;

	PopupWindow mPopupWindow;

	/**
	 * Selections that the queries and the result intent are built from; CurrentSeat stays null
	 * until a seat is picked.
	 */
	Clinic CurrentClinic;
	Seat CurrentSeat;
	Date CurrentDate;
	
	// 当前日期的日历
	public List<ClinicAppointmentEntity> CurrentCalendarList = new ArrayList<ClinicAppointmentEntity>();

	/**
	 * Slots of the day grid in time order; updateDay clears and refills this same list, so any
	 * holder of the reference sees each rebuild.
	 */
	public List<ClinicAppointmentEntity> getCurrentCalendarList() {
		return CurrentCalendarList;
	}
	// 当前日期的提醒
	List<Calendar> mRemindList = new ArrayList<Calendar>();

	/**
	 * Created during field initialisation on the main thread, so results passed to it by the query
	 * runnables are handled on the UI thread. what -1 carries clinics, -2 seats and -3
	 * appointments, each as JSON in msg.obj; any other code shows a failure toast.
	 */
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler clinic_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -1) {
				List<Clinic> temp = new Gson().fromJson(msg.obj.toString(),
						new TypeToken<List<Clinic>>() {
						}.getType());
				// The spinner starts with an entry for the logged-in doctor's own hospital with id
				// -1, followed only by clinics whose sign_status is above zero. Names and
				// mClinicList are filled in the same order, so spinner positions index
				// mClinicList.
				List<String> clinic_names = new ArrayList<String>();
				Clinic ct = new Clinic();
				ct.setClinic_name(UserInfoCache.getInstance().getCur_doc().doctor_hospital);
				ct.setClinic_id(-1L);
				mClinicList.add(ct);
				clinic_names.add(ct.clinic_name);
				for (Clinic item : temp) {
					if (item.getSign_status() > 0) {
						mClinicList.add(item);
						clinic_names.add(item.clinic_name);
					}
				}

				clinic_adapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, clinic_names);

				// Giving the spinner an adapter makes it select its first entry, which runs
				// itemselected and starts the seat query.
				select_clinic.setAdapter(clinic_adapter);

				// Draws the grid at once from the reminders and any appointments already loaded.
				updateDay();
			} else if (msg.what == -2) {
				mSeatList = new Gson().fromJson(msg.obj.toString(),
						new TypeToken<List<Seat>>() {
						}.getType());

				List<String> seat_names = new ArrayList<String>();
				for (Seat it : mSeatList) {
					seat_names.add(it.seat_name);
				}
				seat_adapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, seat_names);
				// As with clinics, the first seat gets selected, which starts the appointment
				// query through seatitemselected.
				select_chair.setAdapter(seat_adapter);
			} else if (msg.what == -3) {
				mAppointList = new Gson().fromJson(msg.obj.toString(),
						new TypeToken<List<ClinicAppointment>>() {
						}.getType());
				updateDay();
			} else {
				Toast.makeText(mContext, "获取数据失败", 1000).show();
			}
		}
	};

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_select_chair);
		select_date = (TextView) this.findViewById(R.id.select_date);
		select_clinic = (Spinner) this.findViewById(R.id.text_clinic);
		select_chair = (Spinner) this.findViewById(R.id.text_chair);
		appointListView = (ListView) findViewById(R.id.chair_list_view);
		linear_select_date = (LinearLayout) findViewById(R.id.linear_select_date);

		mTitleBar.setTitleText("选择医院");
		mTitleBar.setLeftBack();
	}

	@Override
	protected void onInitData() {
		String time = getIntent().getStringExtra("selectDate");
		if (time != null && time.length() > 0) {
			CurrentDate = Utils.getDateByString(time);
		}
		updateData();
	}

	/**
	 * Puts in a fresh adapter, reloads the user's reminders for CurrentDate as yyyy-MM-dd, and
	 * restarts the chain of clinic, seat and appointment queries. Runs at start and after each
	 * date pick.
	 */
	private void updateData() {
		select_date.setText(Utils.formatTime(CurrentDate.getTime()));
		appoint_adapter = new ClinicAppointmentAdapter(mContext);
		appointListView.setAdapter(appoint_adapter);
		// 加载日历
		mRemindList = Laoye.getCalendar(UserInfoCache.getInstance().getUser()
				.getId(), new SimpleDateFormat("yyyy-MM-dd").format(CurrentDate));
		// 加载诊所
		new Thread(new QueryClinic(clinic_handler)).start();
	}

	@Override
	protected void onSetEvent() {
		select_clinic.setOnItemSelectedListener(itemselected);
		select_chair.setOnItemSelectedListener(seatitemselected);
		linear_select_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar opens on CurrentDate; picking a day stores it, reloads everything
				// through updateData and closes the popup.
				View view = new CalendarView(mContext, Utils
						.formatLongDate(CurrentDate), new ICalendarViewCallback() {
					@Override
					public void ReturnSelectValue(
							Date selectDate) {
						CurrentDate = selectDate;
						updateData();
						mPopupWindow.dismiss();
					}
				});
				// Fixed height of 700 pixels; focusable and outside-touchable with a background
				// drawable, so a touch outside the popup closes it.
				mPopupWindow = new PopupWindow(view,
						ViewGroup.LayoutParams.WRAP_CONTENT, 700);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mPopupWindow.showAtLocation(select_date, Gravity.CENTER, 0, 20);
			}
		});
	}

	/**
	 * Positions match mClinicList, including the hospital entry at 0; the seat list requested here
	 * comes back as message -2.
	 */
	AdapterView.OnItemSelectedListener itemselected = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			CurrentClinic = mClinicList.get(position);
			new Thread(new QuerySeatList(CurrentClinic, clinic_handler))
					.start();
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * The appointments for this clinic, seat and day come back as message -3 and redraw the grid.
	 */
	AdapterView.OnItemSelectedListener seatitemselected = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			CurrentSeat = mSeatList.get(position);
			new Thread(new QueryAppointmentByClinicAndSeat(CurrentClinic,
					CurrentSeat, Utils.formatLongDate(CurrentDate),
					clinic_handler)).start();
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Changes only the label; CurrentDate and the grid are left as they are.
	 */
	public void SetSelectDate(String date) {
		select_date.setText(date);
	}

	/**
	 * Rebuilds the grid on each call: hours 8 to 18 with two slots each give 22 slots, from
	 * "08:00" to "18:30". Each slot then receives at most one entry, the last value put under its
	 * HH:mm key.
	 */
	private void updateDay() {
		CurrentCalendarList.clear();
		for (int i = 8; i <= 18; i++) {
			String temp = String.valueOf(i);
			// Pads 8 and 9 to "08" and "09" so the labels match the HH:mm keys built below.
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			CurrentCalendarList
					.add(new ClinicAppointmentEntity(new StringBuilder(
							temp).append(":00").toString()));
			CurrentCalendarList
					.add(new ClinicAppointmentEntity(new StringBuilder(
							temp).append(":30").toString()));
		}

		try {
			// Keys are HH:mm clock text, and values are ClinicAppointment or Calendar objects, so
			// one map serves both sources.
			Map<String, Object> day_map = new HashMap<String, Object>();
			if (mAppointList != null) {
				for (int j = 0; j < mAppointList.size(); j++) {
					// The time part after the space, such as "09:30:00", is cut at its last colon
					// to the key "09:30".
					String[] temps = mAppointList.get(j).appoint_time
							.split(" ");
					if (temps.length > 1) {
						if (!day_map.containsKey(temps[1])) {
							day_map.put(
									temps[1].substring(0,
											temps[1].lastIndexOf(":")),
									mAppointList.get(j));

							// Duration counts hours in half-hour steps, and each loop pass moves
							// the time on 30 minutes and marks that slot too. For 09:00 with 1.5,
							// i=1 gives 09:30 and i=1.5 gives 10:00, so three slots are covered;
							// 1.0 covers 09:00 and 09:30, and 0.5 skips the loop.
							if (mAppointList.get(j).duration > 0.5) {
								Date temp = Utils.getDateByString(mAppointList
										.get(j).appoint_time);
								for (double i = 1; i <= mAppointList.get(j).duration; i += 0.5) {
									temp = new Date(temp.getTime()
											+ 30 * 60 * 1000);
									String tempStr = Utils
											.formatLongDateTime(temp)
											.split(" ")[1];
									day_map.put(
											tempStr.substring(0,
													tempStr.lastIndexOf(":")),
											mAppointList.get(j));
								}
							}
						}
					}
				}
			}

			// Reminders go in after appointments with the same key scheme, so where both fall on
			// one slot the reminder's put replaces the appointment.
			if (mRemindList != null) {
				for (int j = 0; j < mRemindList.size(); j++) {
					String[] temps = mRemindList.get(j).reserve_time.split(" ");
					if (temps.length > 1) {
						if (!day_map.containsKey(temps[1])) {
							day_map.put(
									temps[1].substring(0,
											temps[1].lastIndexOf(":")),
									mRemindList.get(j));

							if (mRemindList.get(j).duration > 0.5) {
								Date temp = Utils.getDateByString(mRemindList
										.get(j).reserve_time);
								for (double i = 1; i <= mRemindList.get(j).duration; i += 0.5) {
									temp = new Date(temp.getTime()
											+ 30 * 60 * 1000);
									String tempStr = Utils
											.formatLongDateTime(temp)
											.split(" ")[1];
									day_map.put(
											tempStr.substring(0,
													tempStr.lastIndexOf(":")),
											mRemindList.get(j));
								}
							}
						}
					}
				}
			}
			// Slots are matched by exact "HH:mm" text; keys outside the grid, such as from an
			// appointment running past 18:30, match no slot.
			for (int i = 0; i < CurrentCalendarList.size(); i++) {
				if (day_map.containsKey(CurrentCalendarList.get(i).time)) {
					CurrentCalendarList.get(i).appointment
							.add(day_map
									.get(CurrentCalendarList.get(i).time));
				}
			}
			appoint_adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any touch reaching the activity closes an open date popup and drops the reference, so the
	 * next date tap builds a new one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Returns the pick with RESULT_OK: clinic, seat, duration and its text, and the start as date
	 * text plus the slot time and ":00", so selecttime "09:30" ends in " 09:30:00". With no seat
	 * chosen, a placeholder seat with id "-1" and a blank name is sent.
	 */
	public void CreateCalendarRemind(double duration, String duration_str,
			String selecttime) {
		Intent intent = new Intent();
		intent.putExtra("return", "true");
		intent.putExtra("clinic", CurrentClinic);
		if (CurrentSeat == null) {
			CurrentSeat = new Seat();
			CurrentSeat.setSeat_id("-1");
			CurrentSeat.setSeat_name(" ");
		}
		intent.putExtra("seat", CurrentSeat);
		intent.putExtra(
				"selectdate",
				new StringBuilder(Utils.formatLongDate(CurrentDate)).append(" ")
						.append(selecttime).append(":00").toString());
		intent.putExtra("duration", duration);
		intent.putExtra("duration_str", duration_str);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
}
