/*
 * Exercises the chair picker against the server. One test books a clinic appointment on seat A1
 * and a local appointment three days ahead, checks the clinic and seat spinners and what each slot
 * holds, then picks a free slot and reads the returned intent. The other test moves to the 1st of
 * the month through the date popup. picker() needs the signed-in doctor's id, and both tests read
 * CurrentCalendarList only after awaiting its asynchronous load.
 */
package com.bigdata.medical.calendar;

import static com.bigdata.medical.account.Accounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.AppointMsg;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.db.ClinicAppointment;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.Seat;
import com.bigdata.medical.entity.ClinicAppointmentEntity;
import com.bigdata.medical.ui.SelectChairActivity;
import com.bigdata.medical.utils.HttpRequestClinicRelative;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * J33: the chair picker offers the doctor's hospital and signed clinics, the chosen clinic's
 * seats, the day's slots with the seat's bookings and the doctor's own appointments, and returns
 * the picked slot; its date popup changes the day.
 */
@RunWith(RobolectricTestRunner.class)
public class ChairPickerTest extends CalendarTestBase {

	/**
	 * Stores the doctor as current before the screen opens, so the clinic spinner starts with this
	 * hospital name.
	 */
	private SelectChairActivity picker(String uid, String day) throws Exception {
		Doctor me = new Doctor();
		me.doctor_id = Long.parseLong(uid);
		me.doctor_hospital = "仁爱医院";
		SharePreferencesOperator.GetInstance().updateCurDoc(App.mApp, me);
		SelectChairActivity screen = open(SelectChairActivity.class, new Intent().putExtra("selectDate", day));
		Spinner clinics = (Spinner) screen.findViewById(R.id.text_clinic);
		Spinner seats = (Spinner) screen.findViewById(R.id.text_chair);
		// the hospital, chosen first, has its seats answered before another choice can race it
		await(() -> clinics.getCount() > 0 && seats.getAdapter() != null);
		return screen;
	}

	/**
	 * A clinic booking renders as clinic; and anything else is cast to Calendar and renders its
	 * reserve_type, so an empty slot gives the empty string.
	 */
	private static String kinds(List<ClinicAppointmentEntity> slots, int index) {
		String s = "";
		for (Object o : slots.get(index).appointment) {
			s += o instanceof ClinicAppointment ? "clinic;" : ((Calendar) o).reserve_type + ";";
		}
		return s;
	}

	@Test
	public void seatBookingsAndOwnAppointmentsFillSlotsAndPickedSlotIsReturned() throws Exception {
		String uid = signInOnServer();
		// Signing clinic 1 is what adds it as the spinner's second entry.
		assertEquals(200, new org.json.JSONObject(HttpRequestClinicRelative.SignClinic(1)).getInt("Code"));
		AppointMsg a = new AppointMsg();
		a.clinic_id = 1;
		a.doctor_id = Long.parseLong(uid);
		a.seat_id = "A1";
		// Slots are half hours from 08:00 with index (hour − 8) × 2 + minutes / 30, so 10:00 for
		// one hour fills slots 4 and 5 and leaves slot 6 free.
		a.appoint_time = day(3) + " 10:00:00";
		a.duration = 1;
		HttpRequestClinicRelative.SendAppoint(a);
		appointment(patient("Yang", uid), day(3) + " 14:00:00", "种植", 1, uid);

		SelectChairActivity screen = picker(uid, day(3));
		Spinner clinics = (Spinner) screen.findViewById(R.id.text_clinic);
		Spinner seats = (Spinner) screen.findViewById(R.id.text_chair);
		assertEquals(2, clinics.getCount());
		assertEquals("仁爱医院", clinics.getItemAtPosition(0));
		assertEquals("阳光口腔诊所", clinics.getItemAtPosition(1));
		clinics.setSelection(1);
		// Waiting for both the two seats and a filled slot 4 keeps the checks off the previous
		// selection's data.
		await(() -> seats.getCount() == 2 && !screen.CurrentCalendarList.get(4).appointment.isEmpty());
		assertEquals("1号椅位", seats.getItemAtPosition(0));
		List<ClinicAppointmentEntity> slots = screen.CurrentCalendarList;
		assertEquals("clinic;", kinds(slots, 4));
		assertEquals("clinic;", kinds(slots, 5));
		assertEquals("", kinds(slots, 6));
		assertEquals("种植;", kinds(slots, 12));
		assertEquals("种植;", kinds(slots, 13));
		ListView list = (ListView) screen.findViewById(R.id.chair_list_view);
		ViewGroup row = (ViewGroup) list.getAdapter().getView(12, null, list).findViewById(R.id.linear_calendar_item);
		assertEquals("种植", text(row.getChildAt(0), R.id.text_calendar_type));

		// Slot 16 is 16:00, and dialog item 3 yields duration 2.0, that is (item + 1) × 0.5 hours.
		list.getAdapter().getView(16, null, list).findViewById(R.id.linear_calendar_item).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// The returned seat is the first one, whose id is A1 though its label differs, and the
		// picker finishes after setting the result.
		Intent back = shadowOf(screen).getResultIntent();
		assertEquals("阳光口腔诊所", ((Clinic) back.getSerializableExtra("clinic")).clinic_name);
		assertEquals("A1", ((Seat) back.getSerializableExtra("seat")).seat_id);
		assertEquals(day(3) + " 16:00:00", back.getStringExtra("selectdate"));
		assertEquals(2.0, back.getDoubleExtra("duration", 0), 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void dayPickedInDatePopupReloadsTheDay() throws Exception {
		String uid = signInOnServer();
		// The year-month prefix of day(3) plus 01 is the 1st of that month, and 08:30 there falls
		// in slot 1.
		String first = day(3).substring(0, 8) + "01";
		appointment(patient("Shi", uid), first + " 08:30:00", "复查", 0.5, uid);
		// Opening on any day but the 1st makes the later pick a real change of day.
		SelectChairActivity screen = picker(uid, day(3).endsWith("-01") ? day(4) : day(3));

		screen.findViewById(R.id.linear_select_date).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup month = (ViewGroup) popup.getContentView().findViewById(R.id.popupwindow_calendar);
		// the 1st of the month is in the first week row, under the weekday names
		ViewGroup week = (ViewGroup) month.getChildAt(1);
		for (int c = 0; c < 7; c++) {
			if (((TextView) week.getChildAt(c)).getText().toString().equals("1")) {
				week.getChildAt(c).performClick();
			}
		}
		// Picking a day closes the popup, shows that date in Utils.formatTime form and reloads its
		// slots.
		assertFalse(popup.isShowing());
		assertEquals(Utils.formatTime(Utils.getDateByString(first).getTime()), text(screen, R.id.select_date));
		await(() -> !screen.CurrentCalendarList.get(1).appointment.isEmpty());
		assertEquals("复查;", kinds(screen.CurrentCalendarList, 1));
	}
}
