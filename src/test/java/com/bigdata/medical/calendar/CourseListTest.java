/*
 * Saves course entries for two patients straight into the local store, opens the case calendar for
 * one patient and checks which entries it lists and in what order.
 */
package com.bigdata.medical.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.MedicalCourse;
import com.bigdata.medical.ui.CaseCalendar;
import com.veltatix.mydb.in.DD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J34: a patient's course, oldest entry first, without entries deleted here.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest extends CalendarTestBase {

	/**
	 * Every entry gets a fresh key and the given creation time, which the list orders by, and flag
	 * -1 marks an entry deleted here.
	 */
	private static void course(String patient, String type, String text, String at, int flag) {
		MedicalCourse c = new MedicalCourse(patient, "case", type, text, 42, "Dr Gao", null, flag);
		c.ckeyid = key();
		c.creation_time = at;
		DD.saveSingle(c);
	}

	private ListView list(String patient) {
		return (ListView) open(CaseCalendar.class, new Intent().putExtra("id", patient))
				.findViewById(R.id.list_case_calendar);
	}

	@Test
	public void courseListsPatientsEntriesOldestFirst() {
		String plant = String.valueOf(MedicalCourse.CourseType.种植.ordinal());
		course("p1", plant, "implant placed", "2015-03-02 10:00:00", 0);
		// It is saved after the 10:00 entry yet listed first, since the order follows
		// creation_time and not insertion.
		course("p1", String.valueOf(MedicalCourse.CourseType.预约.ordinal()), "booked", "2015-03-01 09:00:00", 0);
		course("p1", plant, "deleted here", "2015-03-03 09:00:00", -1);
		course("p2", plant, "other patient", "2015-03-01 08:00:00", 0);

		List<View> rows = rows(list("p1"));
		assertEquals(2, rows.size());
		assertEquals("2015-03-01 09:00:00", text(rows.get(0), R.id.list_case_time));
		// Row text is two spaces, the doctor name, a spaced colon and the entry text.
		assertEquals("  Dr Gao : booked", text(rows.get(0), R.id.list_case_text));
		assertEquals("  Dr Gao : implant placed", text(rows.get(1), R.id.list_case_text));
		// a patient without entries gets no list at all
		assertNull(list("p3").getAdapter());
	}
}
