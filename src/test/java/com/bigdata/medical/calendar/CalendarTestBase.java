/*
 * Shared set-up for the calendar tests, built on the local database and Robolectric. Before each
 * test a user with id UID and token "t" is stored in preferences. signInOnServer replaces it with
 * a real account on the test server. open records every controller it builds so closeScreens can
 * take those screens down after the test. The static helpers store patients and appointments under
 * unique keys, find rows again, format dates relative to today and simulate taps and list layout.
 */
package com.bigdata.medical.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.veltatix.mydb.in.DD;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Set-up shared by the appointment tests: a doctor signed in as the login success path stores it
 * (locally, or on the replacement server through LoginActivity), stored patients and
 * appointments.
 */
abstract class CalendarTestBase {
	/**
	 * The doctor id for the locally signed-in user. Patients and appointments made for it show up
	 * on that doctor's screens.
	 */
	static final String UID = "42";
	/**
	 * A counter shared by key and the patient phone numbers, so values stay distinct within a run.
	 */
	private static int keys;
	/**
	 * Every controller built by open, so each screen can be stopped and destroyed after the test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void signIn() throws Exception {
		// Stored through updateUserInfo, the same step a successful login takes, so the screens
		// see a signed-in doctor without any network call.
		User user = new User(UID);
		user.setAccessToken("t");
		SharePreferencesOperator.GetInstance().updateUserInfo(App.mApp, user);
	}

	/** Screens stay registered on the shared EventBus until destroyed. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			try {
				// A screen the test already finished or destroyed throws here. The exception is
				// ignored so the other screens still get closed.
				c.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished or destroyed by the test itself
			}
		}
	}

	/** Registers a doctor on the replacement server and logs in through LoginActivity; answers its id. */
	static String signInOnServer() throws Exception {
		TestServer.ensureStarted();
		// register returns the user name that login takes. After the login the cache holds the
		// server's user id and token.
		Accounts.login(Accounts.register(Accounts.newPhone(), "secret1"), "secret1");
		return UserInfoCache.getInstance().getUser().getId();
	}

	<T extends Activity> T open(Class<T> screen, Intent intent) {
		// The controller is recorded before setup, so a screen that fails while starting is still
		// closed afterwards.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent);
		opened.add(c);
		return c.setup().get();
	}

	/** Opens the screen an activity asked for, as the system would. */
	Activity follow(Activity from) {
		// Takes the next started intent and builds its class from the component name. A missing
		// class fails the test as an assertion.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static String key() {
		// Adding the counter to nanoTime keeps two keys made in the same nanosecond different, for
		// example "k…_1" and "k…_2".
		return "k" + System.nanoTime() + "_" + ++keys;
	}

	static Patient patient(String name, String doctor) {
		// The phone uses keys before key increments it. When keys is 3 the number is
		// "13900001003".
		Patient p = new Patient(name, "1390000" + (1000 + keys), "", doctor);
		p.ckeyid = key();
		DD.saveSingle(p);
		return p;
	}

	static Calendar appointment(Patient p, String time, String type, double duration, String doctor) {
		// The appointment is saved at once with a fresh key. duration is set separately because
		// the constructor does not take it.
		Calendar c = new Calendar(p.ckeyid, type, "note " + type, day(0), time, doctor, 0L);
		c.ckeyid = key();
		c.duration = duration;
		DD.saveSingle(c);
		return c;
	}

	static Calendar stored(String ckeyid) {
		// A linear scan over all stored appointments. It returns null when no row has that key,
		// which is how cancel tests detect deletion.
		for (Calendar c : DD.get(Calendar.class, null)) {
			if (c.ckeyid.equals(ckeyid)) {
				return c;
			}
		}
		return null;
	}

	/** "yyyy-MM-dd" of today moved by days. */
	static String day(int days) {
		// The shift is whole 24-hour steps in milliseconds. The long literal makes the product
		// long, so large shifts do not overflow int.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		// Searches from the window's decor view, so views anywhere in the screen's window are
		// found.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The content of the popup window shown last. */
	static View popup() {
		// The latest popup window recorded for the application. It is null if none was shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The rows a list shows now (headers excluded), laid out as on screen. */
	static List<View> rows(ListView list) {
		// A layout pass is requested and run, so the ListView creates the child views it would
		// show on screen.
		list.requestLayout();
		idle();
		List<View> rows = new ArrayList<View>();
		// Only the laid-out children are returned, beginning after the header views, so rows
		// beyond the visible area are not included.
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** A finger on the middle of the view, lifted after held ms. */
	static void touch(View view, long held) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The middle of the view in window coordinates, where the events are dispatched through
		// the root view.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Looper time advances by held ms between down and up, so a short hold stays a tap.
		ShadowLooper.idleMainLooper(held);
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, x, y, 0));
		// Running the looper past the tap timeout lets the posted click run before the caller
		// checks its effect.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + 50);
	}

	static void idle() {
		// Runs everything queued on the main looper, such as posted UI updates.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
