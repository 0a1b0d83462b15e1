/*
 * Seeds an appointment for today and one for tomorrow, then walks the daily agenda: paging to the
 * next day, a short tap that opens the patient detail, a long press that soft-deletes after
 * confirmation, and the date dialog that returns to today. Each step reads the same ListView, so
 * rows are fetched again after every change.
 */
package com.bigdata.medical.calendar;

import static com.bigdata.medical.account.Accounts.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.ui.CalendarListActivity;
import com.bigdata.medical.ui.PatientDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J28: the daily agenda moves between days, opens the patient of a tapped row and soft-deletes a
 * long-pressed one.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyAgendaTest extends CalendarTestBase {

	@Test
	public void agendaPagesDaysOpensPatientAndDeletesOnLongPress() throws Exception {
		Patient p = patient("Qian", UID);
		appointment(p, day(0) + " 14:00:00", "复查", 0.5, UID);
		Calendar tomorrow = appointment(p, day(1) + " 08:30:00", "拆线", 0.5, UID);
		CalendarListActivity screen = open(CalendarListActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.remind_list_view);
		assertEquals(day(0), text(screen, R.id.text_today));
		assertEquals("14:00:00", text(rows(list).get(0), R.id.text_time));

		screen.findViewById(R.id.btn_nextday).performClick();
		assertEquals(day(1), text(screen, R.id.text_today));
		List<View> rows = rows(list);
		assertEquals(1, rows.size());
		assertEquals("拆线", text(rows.get(0), R.id.remind_name));

		// A 10 ms touch counts as a tap, and the started intent carries the patient's key under
		// p_a_t_id.
		touch(rows.get(0), 10);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PatientDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(p.ckeyid, next.getStringExtra("p_a_t_id"));

		// Holding past the long-press timeout, with a 100 ms margin, starts the deletion, which
		// needs confirm() before it happens.
		touch(rows.get(0), ViewConfiguration.getLongPressTimeout() + 100);
		confirm();
		// The stored row stays with is_sync -1 while the agenda drops it.
		assertEquals(-1L, stored(tomorrow.ckeyid).is_sync);
		assertEquals(0, rows(list).size());

		screen.findViewById(R.id.center_linear).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		java.util.Calendar c = java.util.Calendar.getInstance();
		// Setting today's year, month and day and pressing OK switches the agenda back to today.
		picker.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(day(0), text(screen, R.id.text_today));
		assertTrue(text(rows(list).get(0), R.id.patient_name).equals("Qian"));
	}
}
