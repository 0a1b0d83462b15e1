/*
 * Shared set-up for the patient screen tests. Each test starts signed in as doctor UID, stores
 * rows through DD, and opens screens through open so the teardown can close them.
 */
package com.bigdata.medical.patient;

import android.app.Activity;
import android.content.Intent;

import com.bigdata.medical.App;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.veltatix.mydb.in.DD;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Set-up shared by the patient tests: doctor 42 signed in as the login success path stores it,
 * local rows stored through DD.
 */
abstract class PatientTestBase {
	/**
	 * The doctor id that owns every row the tests store; it is also the prefix of their keys.
	 */
	static final String UID = "42";

	@Before
	public void signIn() throws Exception {
		// Logging out first clears whatever the previous test left in the preferences before the
		// new user is written.
		SharePreferencesOperator.GetInstance().logout(App.mApp);
		User user = new User(UID);
		user.setAccessToken("t");
		SharePreferencesOperator.GetInstance().updateUserInfo(App.mApp, user);
	}

	final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Screens stay registered on the shared EventBus until destroyed. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			try {
				// Pauses, stops and destroys in that order. A screen the test already ended throws
				// here; the throw is ignored so the remaining screens still close.
				c.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished or destroyed by the test itself
			}
		}
	}

	<T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent);
		// The controller is added before setup, so it is closed even if setup throws; tests
		// address screens by their index in this list.
		opened.add(c);
		return c.setup().get();
	}

	/** A stored patient with its own key. */
	static Patient patient(String key, String name, String phone, int status, String updated, String doctor) {
		Patient p = new Patient(name, phone, "", doctor);
		p.ckeyid = key;
		p.patient_status = status;
		p.update_time = updated;
		DD.saveSingle(p);
		return p;
	}

	static Patient stored(String key) {
		// Scans every stored patient, marked ones included, and returns null when no key matches.
		return DD.get(Patient.class, null).stream().filter(p -> p.ckeyid.equals(key)).findFirst().orElse(null);
	}
}
