/*
 * Opens the appointment detail screen with a Calendar and a Patient in its intent and drives its
 * cancel and edit actions. Cancelling or editing needs a signed-in doctor. The tests that expect
 * the server to accept first register and log in through signInOnServer, while the refusal test
 * keeps the token stored by signIn. Results from the doctor picker, the slot list and the editor
 * are passed back with deliver. The last test books a clinic reservation on the server and waits
 * for the screen to load its details.
 */
package com.bigdata.medical.calendar;

import static com.bigdata.medical.account.Accounts.await;
import static com.bigdata.medical.account.Accounts.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bigdata.medical.R;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.db.AppointMsg;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.ui.BillDetailActivity;
import com.bigdata.medical.ui.EditRemindCase;
import com.bigdata.medical.ui.NewReminderCalendar;
import com.bigdata.medical.ui.SelectDoctorActivity;
import com.bigdata.medical.utils.HttpRequestClinicRelative;
import com.veltatix.mydb.in.DD;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J29 and J30: an appointment's detail, cancelled or edited against the replacement server; a
 * clinic reservation's detail comes from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentDetailTest extends CalendarTestBase {

	/**
	 * isbill 0 selects the appointment view. The Calendar and Patient objects go in as extras, so
	 * fields set on them before this call are what the screen sees.
	 */
	private BillDetailActivity detail(Calendar c, Patient p) {
		return open(BillDetailActivity.class,
				new Intent().putExtra("isbill", 0).putExtra("calendar", c).putExtra("patient", p));
	}

	@Test
	public void cancelDeletesOnServerThenLocallyAndCloses() throws Exception {
		// Signing in on the server gives a token the server accepts, so the cancel can go through
		// there.
		String uid = signInOnServer();
		Patient p = patient("Wang", uid);
		Calendar c = appointment(p, day(2) + " 16:00:00", "取模", 1.5, uid);
		// Set only on the object in the intent, not in the database: the screen shows what it was
		// handed.
		c.tooth_position = "36";
		BillDetailActivity screen = detail(c, p);
		assertEquals("36", text(screen, R.id.text_teeth));
		// A duration of 1.5 hours is shown as 1 hour and 30 minutes.
		assertEquals("1时30分", text(screen, R.id.text_duration));

		screen.findViewById(R.id.btn_delete).performClick();
		confirm();
		// The result intent is set once the cancel has finished, so it marks the end of the
		// asynchronous work.
		await(() -> shadowOf(screen).getResultIntent() != null);
		// The row is gone from the local database after the server accepted the delete.
		assertNull(stored(c.ckeyid));
		assertEquals("预约已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cancelRefusedByServerKeepsTheAppointment() throws Exception {
		TestServer.ensureStarted();
		// the stored account's token is not one the server gave out
		Patient p = patient("Song", UID);
		Calendar c = appointment(p, day(1) + " 10:00:00", "补牙", 1, UID);
		BillDetailActivity screen = detail(c, p);
		screen.findViewById(R.id.btn_delete).performClick();
		confirm();
		// The refusal arrives asynchronously as a toast, so the test waits for any toast before
		// comparing its text.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// A refused cancel leaves the stored row as it was and the screen open.
		assertEquals(c.reserve_time, stored(c.ckeyid).reserve_time);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void editChangesDoctorAndTimeAndRetiresTheOriginal() throws Exception {
		// Dr Wu is saved under the signed-in user and open, so he appears as the first row in the
		// doctor picker.
		String uid = signInOnServer();
		Doctor friend = new Doctor();
		friend.doctor_id = 501;
		friend.doctor_name = "Dr Wu";
		friend.user_id = uid;
		friend.is_open = 1;
		DD.saveSingle(friend);
		Patient p = patient("Feng", uid);
		Calendar c = appointment(p, day(0) + " 09:00:00", "戴牙", 0.5, uid);
		BillDetailActivity screen = detail(c, p);
		screen.findViewById(R.id.btn_edit).performClick();
		EditRemindCase edit = (EditRemindCase) follow(screen);

		edit.findViewById(R.id.linear_doctor).performClick();
		Activity doctors = follow(edit);
		assertEquals(SelectDoctorActivity.class, doctors.getClass());
		touch(rows((ListView) doctors.findViewById(R.id.doctor_list_view)).get(0), 10);
		// The picker must have finished. Its result is fed to the editor's recorded request and
		// sets the doctor name shown there.
		deliver(doctors, edit);
		assertEquals("Dr Wu", text(edit, R.id.text_doctor_name));

		edit.findViewById(R.id.linear_time).performClick();
		NewReminderCalendar slots = (NewReminderCalendar) follow(edit);
		ListView list = (ListView) slots.findViewById(R.id.chair_list_view);
		// Index 6 on the chair list is 08:00 plus six half hours, 11:00.
		list.getAdapter().getView(list.getHeaderViewsCount() + 6, null, list).findViewById(R.id.linear_calendar_item).performClick();
		// The click asks for a length in a dialog. Its third item gives 1.5 hours, as the duration
		// check below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		deliver(slots, edit);
		assertEquals(day(0) + " 11:00:00", text(edit, R.id.text_start_time));
		assertEquals("1时30分", text(edit, R.id.text_duration));

		edit.findViewById(R.id.right_button).performClick();
		// Saving is asynchronous. Once the editor finishes, the original row is marked with status
		// 1 and is_sync 2 instead of being deleted.
		await(edit::isFinishing);
		Calendar old = stored(c.ckeyid);
		assertEquals(1, old.reserve_status);
		assertEquals(2L, old.is_sync);
		// The edited appointment is stored under a new key, read from the editor's result, and
		// keeps the original type.
		Calendar changed = (Calendar) shadowOf(edit).getResultIntent().getSerializableExtra("calendar");
		Calendar kept = stored(changed.ckeyid);
		assertEquals(day(0) + " 11:00:00", kept.reserve_time);
		assertEquals(1.5, kept.duration, 0);
		assertEquals(501L, kept.therapy_doctor_id);
		assertEquals("Dr Wu", kept.therapy_doctor_name);
		assertEquals("戴牙", kept.reserve_type);

		// The detail screen takes the editor's result and shows the new time and doctor.
		deliver(edit, screen);
		assertEquals(day(0) + " 11:00:00", text(screen, R.id.text_time));
		assertEquals("Dr Wu", text(screen, R.id.text_doctor));
	}

	@Test
	public void clinicReservationDetailIsLoadedFromServer() throws Exception {
		String uid = signInOnServer();
		Patient p = patient("Chen", uid);
		// Code 200 confirms the doctor is registered with clinic 1 before a reservation is sent.
		assertEquals(200, new JSONObject(HttpRequestClinicRelative.SignClinic(1)).getInt("Code"));
		AppointMsg a = new AppointMsg();
		a.clinic_id = 1;
		a.doctor_id = Long.parseLong(uid);
		a.seat_id = "A2";
		a.appoint_time = day(3) + " 10:00:00";
		a.duration = 2;
		a.appoint_type = "种植";
		a.tooth_position = "46";
		a.patient_id = p.ckeyid;
		// The server's answer holds the reservation id in Result, which links the local
		// appointment to it.
		JSONObject booked = new JSONObject(HttpRequestClinicRelative.SendAppoint(a));
		Calendar c = appointment(p, a.appoint_time, "种植", 2, uid);
		c.clinic_reserve_id = booked.getLong("Result");

		BillDetailActivity screen = detail(c, p);
		// The clinic fields are filled in only after the screen's own request returns, so the test
		// waits for a non-empty clinic name.
		await(() -> text(screen, R.id.text_clinic).length() > 0);
		assertEquals("阳光口腔诊所", text(screen, R.id.text_clinic));
		// Seat "A2" is shown by its number, and a duration of 2 as 2 hours and 0 minutes.
		assertEquals("2号椅位", text(screen, R.id.text_seat));
		assertEquals("2时0分", text(screen, R.id.text_duration));
		assertEquals("46", text(screen, R.id.text_teeth));
	}

	/** Hands the result a finished screen set to the screen that started it. */
	private static void deliver(Activity from, Activity to) {
		// The sending screen must already be finished, or there is no final result to pass on.
		assertTrue(from.isFinishing());
		// The result is matched to the request that to recorded with startActivityForResult, and
		// from's result code and intent are passed along unchanged.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}
}
