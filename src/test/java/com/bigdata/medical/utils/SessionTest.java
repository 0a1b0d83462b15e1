/*
 * One Robolectric test of SharePreferencesOperator: it stores a user, a current doctor and the
 * login flag, empties UserInfoCache as a new process would have it, and checks that getUserInfo
 * restores both from the settings. After logout the flag is false and the current doctor is no
 * longer restored, but the user still is.
 */
package com.bigdata.medical.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bigdata.medical.App;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signed-in account survives a restart through the stored settings; logout ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Test
	public void loginIsRestoredAfterRestartAndEndedByLogout() throws Exception {
		SharePreferencesOperator prefs = SharePreferencesOperator.GetInstance();
		User user = new User("42");
		user.setUsername("wang");
		Doctor doctor = new Doctor();
		doctor.setDoctor_id(42);
		prefs.updateUserInfo(App.mApp, user);
		prefs.updateCurDoc(App.mApp, doctor);
		prefs.updateLoginFlag(App.mApp, true);
		// a new process starts with an empty cache
		UserInfoCache.getInstance().user = null;
		UserInfoCache.getInstance().cur_doc = null;

		assertTrue(prefs.getLoginFlag(App.mApp));
		prefs.getUserInfo(App.mApp);
		assertEquals("wang", UserInfoCache.getInstance().getUser().getUsername());
		assertEquals(42L, UserInfoCache.getInstance().getCur_doc().getDoctor_id());

		prefs.logout(App.mApp);
		assertFalse(prefs.getLoginFlag(App.mApp));
		prefs.getUserInfo(App.mApp);
		assertNull(UserInfoCache.getInstance().getCur_doc());
		assertEquals("wang", UserInfoCache.getInstance().getUser().getUsername());
		// Clearing the cached user last keeps this account out of other tests that share the
		// singleton.
		UserInfoCache.getInstance().user = null;
	}
}
