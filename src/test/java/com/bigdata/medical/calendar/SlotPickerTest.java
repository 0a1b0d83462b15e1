/*
 * Opens the new-appointment slot picker for a patient and checks two things. It checks which
 * half-hour slots show today's appointments for this doctor. It also checks that a picked slot and
 * duration flow into NewRemindCase and save an appointment for that patient. Slot index n is 08:00
 * plus n half hours.
 */
package com.bigdata.medical.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.ui.NewRemindCase;
import com.bigdata.medical.ui.NewReminderCalendar;
import com.veltatix.mydb.in.DD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J31: the slot picker shows the doctor's appointments over the half hours they take and hands a
 * picked free slot to NewRemindCase.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotPickerTest extends CalendarTestBase {

	private static View slot(ListView slots, int index) {
		// Adds the header count so that index 0 is the first slot, not a header view.
		return slots.getAdapter().getView(slots.getHeaderViewsCount() + index, null, slots);
	}

	/** The texts on a slot, one per appointment covering it. */
	private static String taken(ListView slots, int index) {
		LinearLayout row = (LinearLayout) slot(slots, index).findViewById(R.id.linear_calendar_item);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			b.append(text(row.getChildAt(i), R.id.text_calendar_type)).append(';');
		}
		return b.toString();
	}

	private NewReminderCalendar picker(Patient p) {
		return open(NewReminderCalendar.class,
				new Intent().putExtra("type", NewReminderCalendar.TYPENEW).putExtra("p_a_t", p));
	}

	@Test
	public void pickedSlotAndDurationOpenNewAppointmentForPatient() {
		Patient p = patient("Hu", UID);
		NewReminderCalendar screen = picker(p);
		ListView slots = (ListView) screen.findViewById(R.id.chair_list_view);
		assertEquals("15:00", text(slot(slots, 14), R.id.text_time));
		// Slot 14 is 15:00, from (15 − 8) × 2, and dialog item 1 means one hour.
		slot(slots, 14).findViewById(R.id.linear_calendar_item).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(1.0, next.getDoubleExtra("duration", 0), 0);
		assertEquals("1小时", next.getStringExtra("duration_str"));
		// The intent the picker started is opened as the form, which shows the chosen start.
		NewRemindCase form = open(NewRemindCase.class, next);
		assertEquals(day(0) + " 15:00:00", text(form, R.id.text_start_time));
		form.findViewById(R.id.right_button).performClick();
		// Takes the first stored Calendar, which is the one saved here since this test seeds none.
		Calendar saved = DD.get(Calendar.class, null).get(0);
		assertEquals(p.ckeyid, saved.patient_id);
		assertEquals(day(0) + " 15:00:00", saved.reserve_time);
	}

	@Test
	public void appointmentTakesEveryHalfHourOfItsDuration() {
		Patient p = patient("Ma", UID);
		// 09:00 for 1.5 h covers slots 2, 3 and 4, and the 09:30 half hour adds a second entry to
		// slot 3.
		appointment(p, day(0) + " 09:00:00", "种植", 1.5, UID);
		appointment(p, day(0) + " 09:30:00", "复查", 0.5, UID);
		// a patient not stored here
		appointment(new Patient("Gone", "1", "", UID), day(0) + " 14:00:00", "开会", 0.5, UID);
		appointment(p, day(0) + " 16:00:00", "洗牙", 2, "7");
		// Tomorrow's 08:00 appointment leaves today's slot 0 empty.
		appointment(p, day(1) + " 08:00:00", "补牙", 1, UID);

		ListView slots = (ListView) picker(p).findViewById(R.id.chair_list_view);
		assertEquals("", taken(slots, 0));
		assertEquals("种植;", taken(slots, 2));
		assertEquals("种植;复查;", taken(slots, 3));
		assertEquals("种植;", taken(slots, 4));
		assertEquals("", taken(slots, 5));
		assertEquals("已预约;", taken(slots, 12));
		assertEquals("", taken(slots, 13));
		// another doctor's appointment leaves the slots free
		assertEquals("", taken(slots, 16));
	}
}
