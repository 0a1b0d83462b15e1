/*
 * Fills a calendar list with one row per CalendarEntity from the owning CalendarActivity's
 * CurrentCalendarList. Each row shows the slot time and, for booked slots, the reservation type
 * and patient name. The row's tags carry what the click handler needs: the row holds its
 * ViewHolder, and the type label holds the Patient or null. Clicking a booked row opens that
 * patient's details, and clicking a free row asks the activity to create a calendar entry for that
 * time.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.entity.CalendarEntity;
import com.bigdata.medical.ui.CalendarActivity;
import com.bigdata.medical.ui.PatientDetailActivity;
import com.bigdata.medical.utils.Laoye;

public class CalendarAdapter extends BaseAdapter {

	CalendarActivity mContext;

	class ViewHolder {
		public TextView text_calendar_type;
		public TextView text_patient_name;
		public TextView text_time;
		public LinearLayout linear_calendar_item;
	}

	public CalendarAdapter(Context context) {
		// The context must be a CalendarActivity, because the row count and data are read from its
		// CurrentCalendarList; any other context throws ClassCastException here.
		mContext = (CalendarActivity) context;
	}

	@Override
	public int getCount() {
		return mContext.CurrentCalendarList.size();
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
		CalendarEntity entity = mContext.CurrentCalendarList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_calendar, null);
			ViewHolder h = new ViewHolder();
			h.text_calendar_type = (TextView) convertView.findViewById(R.id.text_calendar_type);
			h.text_patient_name = (TextView) convertView.findViewById(R.id.text_patient_name);
			h.text_time = (TextView) convertView.findViewById(R.id.text_time);
			h.linear_calendar_item = (LinearLayout) convertView.findViewById(R.id.linear_calendar_item);
			convertView.setTag(h);
		}
		ViewHolder h = (ViewHolder) convertView.getTag();
		h.linear_calendar_item.setTag(h);
		h.linear_calendar_item.setOnClickListener(linear_click);
		h.text_time.setText(entity.time);
		h.text_time.setTag(position);
		// Both branches set the colour, texts and type-label tag, because convertView may still
		// carry a previous row's values. If Laoye finds no patient for patient_id, the row stays
		// yellow with an empty name and a null tag, so a click goes to CreateCalendar as it would
		// for a free slot.
		if (entity.calendar != null) {
			h.linear_calendar_item.setBackgroundColor(Color.YELLOW);
			h.text_calendar_type.setText(entity.calendar.reserve_type);
			Patient p = Laoye.getPatientByid(entity.calendar.patient_id);
			h.text_patient_name.setText(p != null ? p.patient_name : "");
			h.text_calendar_type.setTag(p);
		} else {
			h.linear_calendar_item.setBackgroundColor(Color.WHITE);
			h.text_calendar_type.setText("");
			h.text_patient_name.setText("");
			h.text_calendar_type.setTag(null);
		}
		return convertView;
	}

	OnClickListener linear_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder h = (ViewHolder) v.getTag();
			if (h.text_calendar_type.getTag() != null) {
				Patient p = (Patient) h.text_calendar_type.getTag();
				PatientDetailActivity.open(mContext, p.ckeyid);
			} else {
				mContext.CreateCalendar(h.text_time.getText().toString());
			}
		}
	};
}
