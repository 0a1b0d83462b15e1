/*
 * Builds its content from date_time_dialog with a 24-hour time picker; both buttons go to onClick,
 * where OK first posts the picked moment and either button then dismisses the dialog.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bigdata.medical.R;
import com.bigdata.medical.utils.E;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

/**
 * Picks a date and a time of day. OK posts E.BackResultEvent(flag, java.util.Date) on EventBus;
 * the caller tells its requests apart by flag.
 */
public class TimeDialog extends BDG {
	private final int flag;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public TimeDialog(Context context, int flag) {
		super(context);
		this.flag = flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_time_dialog);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_ok) {
			Calendar c = Calendar.getInstance();
			// Clearing drops the seconds and milliseconds of now, so the Date holds just the
			// picked minute; DatePicker months are zero-based like Calendar's, so they pass
			// straight in.
			c.clear();
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			EventBus.getDefault().post(new E.BackResultEvent(flag, c.getTime()));
		}
		dismiss();
	}
}
