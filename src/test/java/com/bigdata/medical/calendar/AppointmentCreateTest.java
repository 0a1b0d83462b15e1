/*
 * Follows two ways of making an appointment through the real screens. The first starts at the
 * agenda's add button and goes through the patient search and the half-hour slot list to the
 * reminder form. The second starts at the next-visit field of a new medical case. Each step opens
 * the next screen from the intent the previous one started, and results are passed back by hand
 * along the same chain. The checks cover the saved Calendar row, the patient's medical case, and
 * the time each screen hands back.
 */
package com.bigdata.medical.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.ui.CalendarActivity;
import com.bigdata.medical.ui.CalendarListActivity;
import com.bigdata.medical.ui.NewMedicalCase;
import com.bigdata.medical.ui.NewRemindCase;
import com.bigdata.medical.ui.PatientActivityForRemind;
import com.veltatix.mydb.in.DD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J27: an appointment made from the agenda's "+" through the patient picker and the half-hour
 * slots; the next visit picked for a new medical case comes back to that case.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentCreateTest extends CalendarTestBase {

	/**
	 * Builds the row for a slot through the adapter at the header offset with no view to reuse.
	 * This gives the row's current content even when it is not on screen.
	 */
	private static View slot(ListView slots, int index) {
		return slots.getAdapter().getView(slots.getHeaderViewsCount() + index, null, slots);
	}

	/**
	 * Sets the type spinner and the note, then saves with right_button. The caller reads the
	 * outcome from the database and the form's result.
	 */
	private static NewRemindCase fill(NewRemindCase form, int type, String note) {
		((Spinner) form.findViewById(R.id.text_reserve_type)).setSelection(type);
		((EditText) form.findViewById(R.id.text_comment)).setText(note);
		form.findViewById(R.id.right_button).performClick();
		return form;
	}

	@Test
	public void agendaPlusPicksPatientAndFreeSlotAndSavesAppointment() {
		// Sun has a medical case, so saving the appointment can write its next visit there. Li
		// takes 09:00 for half an hour so one slot shows as taken.
		Patient p = patient("Sun", UID);
		MedicalCase mc = new MedicalCase("implant", p.ckeyid, 1, "", "", "", 0, UID, "");
		DD.saveSingle(mc);
		appointment(patient("Li", UID), day(0) + " 09:00:00", "洗牙", 0.5, UID);
		CalendarListActivity agenda = open(CalendarListActivity.class, null);
		agenda.findViewById(R.id.right_button).performClick();
		Activity picker = follow(agenda);
		assertEquals(PatientActivityForRemind.class, picker.getClass());
		((EditText) picker.findViewById(R.id.search_edit)).setText("su");
		// The search "su" matches Sun but not Li, so exactly one row remains.
		List<View> found = rows((ListView) picker.findViewById(R.id.introducer_info_list_view));
		assertEquals(1, found.size());
		// A 10 ms press is shorter than the tap timeout, so it counts as a tap on the row, not a
		// long press.
		touch(found.get(0), 10);

		CalendarActivity slots = (CalendarActivity) follow(picker);
		ListView list = (ListView) slots.findViewById(R.id.calendar_list_view);
		// Twenty-two half-hour slots, the first one at 08:00.
		assertEquals(22, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// Index 2 is 08:00 plus two half hours, 09:00, which Li's appointment fills. The row shows
		// its type and a yellow background.
		View taken = slot(list, 2);
		assertEquals("09:00", text(taken, R.id.text_time));
		assertEquals("洗牙", text(taken, R.id.text_calendar_type));
		assertEquals(Color.YELLOW, ((ColorDrawable) taken.findViewById(R.id.linear_calendar_item).getBackground()).getColor());
		// Index 5 is 08:00 plus 5 × 30 minutes, 10:30, a free slot. Its click opens the form with
		// that start time.
		slot(list, 5).findViewById(R.id.linear_calendar_item).performClick();

		NewRemindCase form = (NewRemindCase) follow(slots);
		assertEquals(day(0) + " 10:30:00", text(form, R.id.text_start_time));
		// Spinner position 1 is stored as the type "种植", as the next assertions show.
		fill(form, 1, "bring x-ray");
		// The saved row is found by patient id, because Li's appointment is in the same table.
		Calendar saved = DD.get(Calendar.class, null).stream().filter(c -> c.patient_id.equals(p.ckeyid)).findFirst().get();
		assertEquals("种植", saved.reserve_type);
		assertEquals("bring x-ray", saved.reserve_content);
		assertEquals(day(0) + " 10:30:00", saved.reserve_time);
		assertEquals(UID, saved.doctor_id);
		// the patient's case carries the next visit
		assertEquals(saved.reserve_time, DD.get(MedicalCase.class, null).get(0).next_reserve_time);
		Intent back = shadowOf(form).getResultIntent();
		assertEquals(saved.reserve_time, back.getStringExtra("return"));

		// The slot screen passes the form's time on as its own result, so the caller of the slot
		// list gets the same "return" value.
		shadowOf(slots).receiveResult(shadowOf(slots).getNextStartedActivityForResult().intent, Activity.RESULT_OK, back);
		assertEquals(saved.reserve_time, shadowOf(slots).getResultIntent().getStringExtra("return"));
	}

	@Test
	public void nextVisitOfNewCaseComesBackWithoutTouchingOtherCases() {
		// An existing case for the same patient is stored so the test can show it is left
		// unchanged.
		Patient p = patient("Zhou", UID);
		MedicalCase old = new MedicalCase("old", p.ckeyid, 1, "", "", "", 0, UID, "");
		DD.saveSingle(old);
		Intent in = new Intent().putExtra(NewMedicalCase.PAT, p);
		NewMedicalCase caseForm = open(NewMedicalCase.class, in);
		// The next-visit field opens the slot list. Slot 0 below is 08:00 today.
		caseForm.findViewById(R.id.text_next_reserve_time).performClick();
		CalendarActivity slots = (CalendarActivity) follow(caseForm);
		slot((ListView) slots.findViewById(R.id.calendar_list_view), 0).findViewById(R.id.linear_calendar_item).performClick();
		NewRemindCase form = (NewRemindCase) follow(slots);
		assertEquals(day(0) + " 08:00:00", text(form, R.id.text_start_time));
		// the time is changed in the time dialog
		form.findViewById(R.id.text_start_time).performClick();
		// The date and time pickers live in a dialog, so the latest dialog is the one the click
		// just showed.
		Dialog times = ShadowDialog.getLatestDialog();
		java.util.Calendar t = java.util.Calendar.getInstance();
		// Tomorrow's date, set through the pickers together with 15:30.
		t.add(java.util.Calendar.DAY_OF_MONTH, 1);
		((DatePicker) times.findViewById(R.id.date_picker)).updateDate(t.get(java.util.Calendar.YEAR),
				t.get(java.util.Calendar.MONTH), t.get(java.util.Calendar.DAY_OF_MONTH));
		((TimePicker) times.findViewById(R.id.time_picker)).setCurrentHour(15);
		((TimePicker) times.findViewById(R.id.time_picker)).setCurrentMinute(30);
		times.findViewById(R.id.button_ok).performClick();
		// The picked time is applied through posted work, so the looper runs it before the form is
		// saved.
		idle();
		// Spinner position 10 with an empty note. Only the time matters in this test.
		fill(form, 10, "");

		Intent back = shadowOf(form).getResultIntent();
		assertEquals(day(1) + " 15:30:00", back.getStringExtra("return"));
		// The form does not write to the stored case: the new case is not saved yet, and the old
		// case keeps its empty next visit.
		assertEquals("", DD.get(MedicalCase.class, null).get(0).next_reserve_time);
		shadowOf(slots).receiveResult(shadowOf(slots).getNextStartedActivityForResult().intent, Activity.RESULT_OK, back);
		// The time travels back from the form through the slot list to the case form, which shows
		// it in its next-visit field.
		shadowOf(caseForm).receiveResult(shadowOf(caseForm).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(slots).getResultIntent());
		assertEquals(day(1) + " 15:30:00", text(caseForm, R.id.text_next_reserve_time));
	}
}
