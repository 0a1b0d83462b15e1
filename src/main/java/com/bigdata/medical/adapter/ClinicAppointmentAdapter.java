/*
 * Renders a day's time slots for a Host screen, each row with the slot time and one equal-width
 * cell per Calendar booking in that slot. Tapping a row opens a duration dialog. The chosen
 * duration, its label and the row's time text go back to the host through CreateCalendarRemind.
 */
package com.bigdata.medical.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.ClinicAppointment;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.entity.ClinicAppointmentEntity;
import com.bigdata.medical.ui.NewRemindCase;
import com.bigdata.medical.utils.Laoye;

import java.util.List;

/**
 * Reads rows straight from the host screen's slot list. A Context that is not a Host throws
 * ClassCastException in the constructor.
 */
public class ClinicAppointmentAdapter extends BaseAdapter {

	/** A screen listing a day's half-hour slots that books the one picked. */
	public interface Host {
		List<ClinicAppointmentEntity> getCurrentCalendarList();

		void CreateCalendarRemind(double duration, String duration_str, String selecttime);
	}

	Context mContext;
	Host mHost;
	public ClinicAppointmentAdapter(Context c) {
		mContext = c;
		mHost = (Host) c;
	}

	@Override
	public int getCount() {
		// The count comes from the host's current list, so replacing that list and calling
		// notifyDataSetChanged is enough to refresh.
		return mHost.getCurrentCalendarList().size();
	
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	private View dialogView;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClinicAppointmentEntity entity = mHost.getCurrentCalendarList().get(position);
		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clinic_appointment, null);
			h = new ViewHolder();
			h.text_time = (TextView) convertView.findViewById(R.id.text_time);
			h.linear_calendar_item = (LinearLayout) convertView.findViewById(R.id.linear_calendar_item);
			convertView.setTag(h);
		}
		// Read back after the null branch so fresh and recycled rows take the same path.
		h = (ViewHolder) convertView.getTag();
		// The container carries the holder so the shared click listener can reach this row's time
		// view.
		h.linear_calendar_item.setTag(h);
		h.linear_calendar_item.setOnClickListener(linear_click);
		h.text_time.setText(entity.time);
		h.text_time.setTextColor(Color.BLACK);
		// The position rides on the time view's tag for the dialog call in linear_click.
		h.text_time.setTag(position);

		// Recycled rows still hold cells from their previous slot, so all are removed before this
		// slot's bookings are added.
		h.linear_calendar_item.removeAllViews();
		if (entity.appointment.size() > 0) {
			for (int i = 0; i < entity.appointment.size(); i++) {
				// ClinicAppointment entries get no cell; every other entry is cast to Calendar, so
				// any third type throws ClassCastException.
				if (entity.appointment.get(i)  instanceof ClinicAppointment) {
					continue;
				}
				View subView = LayoutInflater.from(mContext).inflate(R.layout.item_clinic_appointment_sub, null);
				// Width 0 with weight 1 splits the row evenly among the cells.
				subView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				TextView text_calendar_type = (TextView) subView.findViewById(R.id.text_calendar_type);
				Calendar ca = (Calendar) entity.appointment.get(i);
				// A booking whose patient is found by Laoye.getPatientByid shows its reserve_type;
				// otherwise the generic booked label is shown.
				Patient p = Laoye.getPatientByid(ca.patient_id);
				if (p != null) {
					text_calendar_type.setText(ca.reserve_type);
				} else {
					text_calendar_type.setText("已预约");
				}
				h.linear_calendar_item.addView(subView);
			}
			h.linear_calendar_item.invalidate();
		}
		return convertView;
	}

	View.OnClickListener linear_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder h = (ViewHolder) v.getTag();
			// The time text is the slot label set in getView, so the host gets it as displayed,
			// not as a parsed time.
			CreateDialog(h.text_time.getText().toString(), (Integer) h.text_time.getTag());
		}
	};
	double dura = 0;

	private void CreateDialog(final String selecttime, int position) {
		new AlertDialog.Builder(mContext).setTitle("设定时长").setItems(NewRemindCase.business_time_str,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean check_res = false;
						if (!check_res) {
							dialog.dismiss();
							// The tapped index selects matching entries from business_time and
							// business_time_str, so both arrays must keep the same length and
							// order.
							mHost.CreateCalendarRemind(NewRemindCase.business_time[which],
									NewRemindCase.business_time_str[which], selecttime);
						} else {
							Toast.makeText(mContext, "选择时间段已被占用！", Toast.LENGTH_SHORT).show();
						}
					}
				}).show();
	}

	class ViewHolder {
		public TextView text_time;
		public LinearLayout linear_calendar_item;
	}


}
