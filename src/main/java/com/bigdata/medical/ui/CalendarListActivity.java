/*
 * Shows the signed-in user's reminders for one selected day and lets the user step a day forward
 * or back, pick a date, add a reminder, open a patient or delete a reminder. onResume defaults the
 * day to now, and every date change ends in update(). update() reloads the list through
 * Laoye.getCalendar, drops entries with no matching Patient row, and refreshes the adapter.
 * Deletion is confirmed through an EventBus event handled in onEvent, which deletes the record and
 * calls onResume to reload the same day. The activity registers with EventBus in onInitView and
 * unregisters in onDestroy.
 */
package com.bigdata.medical.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarListActivity extends BaseActivity {

	/**
	 * Reads mRemindList directly, so every replacement of that list in update() must be followed
	 * by notifyDataSetChanged.
	 */
	RemindLibraryAdapter mRemindAdapter;
	public static final String KEY_INTRODUCER = "introducer";
	/**
	 * The click listeners index this list by row position, so it must hold exactly the rows the
	 * adapter shows.
	 */
	List<Calendar> mRemindList = new ArrayList<Calendar>();

	ListView mRemindListView;
	/**
	 * Null until the first onResume sets it to now; day navigation, the date picker and the
	 * add-reminder intent all read it.
	 */
	Date selectday;
	ImageView mNextDay;
	ImageView mPreviousDay;
	TextView mToday;
	TextView mWeek;
	LinearLayout center_linear;

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			// DatePicker months are zero-based, so one is added before building the text; despite
			// its name this variable holds the month, e.g. month index 0 with day 7 gives
			// "year-1-7".
			int day = month + 1;
			try {
				String strtimeend = year + "-" + day + "-" + dayOfMonth;
				// The pattern also accepts the single-digit month and day built above, and the
				// parsed Date falls at midnight of the chosen day.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				selectday = format.parse(strtimeend);
				update();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		// Needed for onEvent to receive dialog confirmations; paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_calendar_list);
		mTitleBar.setTitleText("日程提醒");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_new);

		mNextDay = (ImageView) findViewById(R.id.btn_nextday);
		mPreviousDay = (ImageView) findViewById(R.id.btn_previousday);
		mToday = (TextView) findViewById(R.id.text_today);
		mWeek = (TextView) findViewById(R.id.text_week);
		center_linear = (LinearLayout) findViewById(R.id.center_linear);
		mRemindListView = (ListView) findViewById(R.id.remind_list_view);
		mRemindAdapter = new RemindLibraryAdapter();
		mRemindListView.setAdapter(mRemindAdapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onInitData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume defaults to now; later resumes, such as returning from the add
		// screen, keep the chosen day and reload it so new reminders appear.
		if (selectday == null)
			selectday = new Date();
		update();
	}

	private void update() {
		// The header shows the date and the full weekday name in the default locale.
		mToday.setText(new SimpleDateFormat("yyyy-MM-dd").format(selectday));
		mWeek.setText(new SimpleDateFormat("EEEE").format(selectday));
		mRemindList = Laoye.getCalendar(UserInfoCache.getInstance().getUser().getId(), selectday);
		// drop reminders whose patient no longer exists
		for (int i = 0; i < mRemindList.size(); i++) {
			List<Patient> ps = DD.get(Patient.class, new SelectInfo().selection("ckeyid =?")
					.selectionArgs(new String[] { mRemindList.get(i).getPatient_id() + "" }));
			if (ps == null || ps.isEmpty()) {
				// Stepping the index back after a removal is required because later elements shift
				// down one place; without it the element after each removed one would be skipped.
				mRemindList.remove(i);
				i--;
			}
		}
		mRemindAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSetEvent() {
		mTitleBar.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(CalendarListActivity.this, PatientActivityForRemind.class);
				// The add-reminder screen receives the currently shown day, formatted by
				// Utils.formatLongDate.
				it.putExtra("selectday", Utils.formatLongDate(selectday));
				startActivity(it);
			}
		});

		center_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seeds the picker with the selected day; Calendar.MONTH is zero-based, as the
				// picker expects.
				java.util.Calendar cal = java.util.Calendar.getInstance(Locale.CHINA);
				cal.setTime(selectday);
				DatePickerDialog dateDialog = new DatePickerDialog(CalendarListActivity.this, dateListener, cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), cal.get(java.util.Calendar.DAY_OF_MONTH));
				dateDialog.show();
			}
		});

		mRemindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mRemindList directly, in the same order as the adapter
				// rows.
				PatientDetailActivity.open(mContext, mRemindList.get(position).patient_id);

			}
		});
		mRemindListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The reminder itself is handed to the dialog; onEvent deletes whichever Calendar
				// arrives as event.obj.
				DeleteDialog dialog = new DeleteDialog(mContext, "提示", "是否删除？", 0, mRemindList.get(position));
				dialog.show();
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});

		mNextDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				java.util.Calendar cal = java.util.Calendar.getInstance();
				cal.setTime(selectday);
				// Calendar.add rolls over month and year ends, e.g. the last day of a month
				// becomes the first of the next.
				cal.add(java.util.Calendar.DAY_OF_MONTH, 1);
				selectday = cal.getTime();
				update();
			}
		});
		mPreviousDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				java.util.Calendar cal = java.util.Calendar.getInstance();
				cal.setTime(selectday);
				cal.add(java.util.Calendar.DAY_OF_MONTH, -1);
				selectday = cal.getTime();
				update();
			}
		});
	}

	/**
	 * Builds rows straight from mRemindList; the listeners index that list themselves rather than
	 * asking the adapter for items.
	 */
	class RemindLibraryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRemindList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each recycled row is inflated once, and its view lookups are cached in a ViewHolder
			// stored as the default tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(CalendarListActivity.this).inflate(R.layout.item_calendar_list_adapter, null);
				ViewHolder h = new ViewHolder();
				h.patientName = (TextView) convertView.findViewById(R.id.patient_name);
				h.remindName = (TextView) convertView.findViewById(R.id.remind_name);
				h.time = (TextView) convertView.findViewById(R.id.text_time);
				convertView.setTag(h);
			}

			ViewHolder h = (ViewHolder) convertView.getTag();
			// The row's HorizontalScrollView (the layout MainCalendarActivity shares) takes every
			// touch, so taps and long-presses on its content are handed to the list's listeners.
			View item = convertView.findViewById(R.id.remoter_editor_item_container);
			// These listeners are reset on every bind with the current position, so a recycled row
			// reports its new index.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRemindListView.performItemClick(v, position, 0);
				}
			});
			item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return mRemindListView.getOnItemLongClickListener().onItemLongClick(mRemindListView, v, position, 0);
				}
			});
			Calendar iInfo = mRemindList.get(position);

			// The patient is looked up by ckeyid on every bind, the same query update() uses to
			// filter the list.
			List<Patient> ps = DD.get(Patient.class, new SelectInfo().selection("ckeyid =?").selectionArgs(new String[] { iInfo.getPatient_id() + "" }));
			if (ps != null && !ps.isEmpty()) {
				Patient patient = ps.get(0);

				h.patientName.setText(patient.getPatient_name());
				h.patientName.setTag(patient);
			}
			h.remindName.setText(iInfo.getReserve_type());

			// Only the part after the first space is shown, e.g. "X 09:30" shows "09:30"; a value
			// with no space leaves the time text unchanged.
			String[] times = iInfo.getReserve_time().split(" ");
			if (times.length > 1) {
				h.time.setText(times[1]);
			}

			// Kept under its own tag key so it does not replace the ViewHolder stored in the
			// default tag.
			convertView.setTag(R.id.tag_introducer, iInfo);

			return convertView;
		}

	}

	class ViewHolder {
		public TextView patientName;
		public TextView remindName;
		public TextView time;
	}

	/**
	 * Only events whose obj is a Calendar are acted on: the record is deleted by its ckeyid, then
	 * onResume reloads the current day.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof com.bigdata.medical.db.Calendar) {
			Laoye.FrontDelete(com.bigdata.medical.db.Calendar.class, ((com.bigdata.medical.db.Calendar) event.obj).ckeyid);
			onResume();
		}
	}
}
