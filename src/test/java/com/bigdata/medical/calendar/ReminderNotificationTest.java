/*
 * Checks the reminder path end to end. Opening the tab screen schedules CalendarService at a 10 s
 * interval. Each service start raises a notification for one appointment due this minute and marks
 * it reminded, and tapping the notification leads to the appointment detail. Appointments are
 * timed with thisMinute() so that the check, run right after, sees them as due.
 */
package com.bigdata.medical.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.service.CalendarService;
import com.bigdata.medical.ui.CalendarDetailActivity;
import com.bigdata.medical.ui.MainActivity;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.SharePreferencesOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * J32: the tab screen schedules CalendarService every 10 s; a start notifies the appointment due
 * this minute once, and the notification's tap opens it through ActionBroadCast.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest extends CalendarTestBase {

	/**
	 * Shadow of the app's notification manager, read after each run to count and inspect the
	 * posted notifications.
	 */
	private final ShadowNotificationManager notes = shadowOf(manager());

	private static NotificationManager manager() {
		return (NotificationManager) App.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** This minute as "yyyy-MM-dd HH:mm:ss", not within its last seconds. */
	private static String thisMinute(int minutes) throws InterruptedException {
		// Waits out seconds 51 to 59 so the minute cannot roll over between seeding and the check:
		// at 10:42:55 it sleeps until 10:43:00 and returns ...10:43:00 for 0 and ...10:44:00 for
		// 1.
		while (new Date().getTime() / 1000 % 60 > 50) {
			Thread.sleep(500);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(new Date().getTime() + minutes * 60000L));
	}

	/** Starts the service as the alarm would and lets its check thread finish. */
	private void run(Intent alarm) throws Exception {
		Robolectric.buildService(CalendarService.class, alarm).create().startCommand(0, 1);
		Thread.sleep(300);
		idle();
	}

	@Test
	public void scheduledCheckNotifiesDueAppointmentAndTapOpensIt() throws Exception {
		SharePreferencesOperator.GetInstance().updateLoginFlag(App.mApp, true);
		// a QR code kept from an earlier start: the tab screen fetches none
		SharePreferencesOperator.GetInstance().updatCrCode(App.mApp, "qr.jpg");
		Patient p = patient("Luo", UID);
		Calendar due = appointment(p, thisMinute(0), "根充", 1, UID);
		open(MainActivity.class, null);
		ScheduledAlarm alarm = shadowOf((AlarmManager) App.mApp.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(10000L, alarm.getIntervalMs());
		// The intent saved in the alarm's PendingIntent is reused below as the service start, just
		// as the alarm would deliver it.
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(CalendarService.class.getName(), start.getComponent().getClassName());

		run(start);
		assertEquals(1, notes.size());
		Notification n = notes.getAllNotifications().get(0);
		assertEquals("日程提醒", shadowOf(n).getContentTitle());
		// The title is fixed and the text is the appointment's reserve type.
		assertEquals("根充", shadowOf(n).getContentText());
		// reminded = 1 is what keeps a later check from notifying this appointment again.
		assertEquals(1L, Laoye.getCalendar(due.ckeyid).get(0).reminded);

		n.contentIntent.send();
		idle();
		Intent opened = shadowOf(App.mApp).getNextStartedActivity();
		// The intent started from the notification is fed into a fresh CalendarDetailActivity.
		Activity detail = open(CalendarDetailActivity.class, opened);
		assertEquals("根充", text(detail, R.id.calendar_name));
		assertEquals(due.reserve_time, text(detail, R.id.calendar_start));
		assertEquals("note 根充", text(detail, R.id.calendar_comment));
	}

	@Test
	public void onlyAppointmentsDueThisMinuteAreNotifiedAndEachOnce() throws Exception {
		Patient p = patient("Tang", UID);
		String now = thisMinute(0);
		Calendar first = appointment(p, now, "种植", 1, UID);
		Calendar second = appointment(p, now, "拆线", 1, UID);
		// This one is due a minute later, so none of the three runs notifies it.
		appointment(p, thisMinute(1), "洗牙", 1, UID);
		// Another doctor's appointment, which is never notified here.
		appointment(p, now, "开会", 1, "7");
		Calendar deleted = appointment(p, now, "补牙", 1, UID);
		// Front-deleted before any run, so it stays at reminded 0.
		Laoye.FrontDelete(Calendar.class, deleted.ckeyid);
		Intent start = new Intent(App.mApp, CalendarService.class);

		// Each start notifies just one due appointment, in creation order. Cancelling all between
		// runs makes get(0) the newest notification, and the third run finds nothing left.
		run(start);
		assertEquals("种植", shadowOf(notes.getAllNotifications().get(0)).getContentText());
		manager().cancelAll();
		run(start);
		assertEquals("拆线", shadowOf(notes.getAllNotifications().get(0)).getContentText());
		manager().cancelAll();
		run(start);
		assertEquals(0, notes.size());
		assertTrue(Laoye.getCalendar(first.ckeyid).get(0).reminded == 1 && Laoye.getCalendar(second.ckeyid).get(0).reminded == 1);
		assertEquals(0L, Laoye.getCalendar(deleted.ckeyid).get(0).reminded);
	}
}
