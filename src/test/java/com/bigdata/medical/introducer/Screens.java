/*
 * Provides shared helpers for the introducer tests. signIn stores a fixed user in preferences.
 * start builds an activity through Robolectric and records its controller in the static started
 * list, and closeAll destroys and empties that list, so every test must call closeAll or old
 * screens pile up across tests. The tap helpers click and then drain the main looper, so posted
 * work finishes before the test asserts. next and follow take the next intent an activity started.
 */
package com.bigdata.medical.introducer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Drives the screens of these tests: sign-in, taps and rows. */
final class Screens {
	/**
	 * The signed-in user and every seeded row share this id.
	 */
	static final String UID = "42";
	/**
	 * Static, so it lasts across tests in one JVM until closeAll clears it.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<>();

	private Screens() {
	}

	/** Stores the user as the login success path does, for the local jobs. */
	static void signIn() throws Exception {
		User user = new User(UID);
		user.setAccessToken("t");
		SharePreferencesOperator.GetInstance().updateUserInfo(App.mApp, user);
	}

	/** A new account on the replacement server, signed in through LoginActivity. */
	static User serverLogin() throws Exception {
		TestServer.ensureStarted();
		// Registers a fresh phone with password "pw1", logs in with the same password, then reads
		// the user back from UserInfoCache.
		Accounts.login(Accounts.register(Accounts.newPhone(), "pw1"), "pw1");
		return UserInfoCache.getInstance().getUser();
	}

	/** Ends the screens a test started, so none of them keeps listening on the EventBus. */
	static void closeAll() {
		for (ActivityController<?> c : started) {
			// Screens that were already destroyed are skipped.
			if (!c.get().isDestroyed()) c.destroy();
		}
		started.clear();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start, post-create and resume, so the
		// returned screen is fully started.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** The user leaves the screen for another one and comes back. */
	static void comeBack(Activity a) {
		for (ActivityController<?> c : started) {
			// Walks the lifecycle of a real leave and return, so that work done on restart or
			// resume runs.
			if (c.get() == a) c.pause().stop().restart().start().resume();
		}
		idle();
	}

	static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Fails the test when the activity started nothing.
		assertNotNull(i);
		return i;
	}

	/** Starts the screen the activity asked for. */
	static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent i = next(from);
		// The started class name is the failure message, so a wrong target shows what was actually
		// started.
		assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(c.getName()));
		return start(c, i);
	}

	static String error(Activity a, int id) {
		// String.valueOf turns a missing error into "null" instead of throwing.
		return String.valueOf(((EditText) a.findViewById(id)).getError());
	}

	static void tapRight(BaseActivity a) {
		a.getTitleBar().getRightButton().performClick();
		idle();
	}

	static View row(ListView list, int position) {
		// Passing null as the convert view makes the adapter build a fresh row, so rows can be
		// read without the list being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(ListView list, int position) {
		// Fires the list's item click listener for that position, with id 0.
		list.performItemClick(row(list, position), position, 0);
		idle();
	}

	static void pressRow(ListView list, int position) {
		// Calls the long-click listener directly, with id 0. A list without one makes this throw.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
		idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void idle() {
		// Runs every task already queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
