/*
 * Robolectric tests that start the app through StartExample.start and check the home screen it
 * reaches: the tiles are visible and both panels hidden at first, the left and right title buttons
 * toggle R.id.material_menu and R.id.sign, a stored login is read back into the username view on a
 * fresh start, and a tile tapped while logged out starts LoginActivity. Every test gets a newly
 * started activity from setUp.
 */
package com.bigdata.medical.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.StartExample;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start reaches the home screen; its title buttons open the menu and the account panel, and
 * its tiles ask for a login first.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private Activity home;

	@Before
	public void setUp() throws Exception {
		home = StartExample.start();
	}

	/**
	 * isShown is true only when the view and all its ancestors are visible, so this checks what
	 * the user sees rather than the view's own visibility flag.
	 */
	private boolean shown(int id) {
		return home.findViewById(id).isShown();
	}

	@Test
	public void startShowsHomeTiles() {
		assertTrue(home instanceof HomeActivity);
		for (int id : new int[] {R.id.home_create_patient, R.id.home_schedule, R.id.home_no_rerpaier,
				R.id.home_introducer, R.id.home_patient_library, R.id.home_dr_library}) {
			assertTrue(shown(id));
		}
		assertFalse(shown(R.id.material_menu));
		assertFalse(shown(R.id.sign));
	}

	@Test
	public void titleButtonsOpenMenuAndAccountPanel() {
		home.findViewById(R.id.left_button).performClick();
		assertTrue(shown(R.id.material_menu));
		assertFalse(shown(R.id.sign));
		// Opening the account panel also hides the menu, so the two panels never show together
		// here.
		home.findViewById(R.id.right_button).performClick();
		assertTrue(shown(R.id.sign));
		assertFalse(shown(R.id.material_menu));
		// a second tap closes the panel again
		home.findViewById(R.id.right_button).performClick();
		assertFalse(shown(R.id.sign));
		assertTrue(shown(R.id.home_schedule));
	}

	@Test
	public void loginKeptFromAnEarlierRunShowsInTheAccountPanel() throws Exception {
		User user = new User("42");
		user.setUsername("wang");
		SharePreferencesOperator.GetInstance().updateUserInfo(home, user);
		SharePreferencesOperator.GetInstance().updateLoginFlag(home, true);
		// Clearing the cached user by reflection means the restart below can only get the name
		// from the stored settings.
		Field cached = UserInfoCache.class.getDeclaredField("user"); // a new process starts with an empty cache
		cached.setAccessible(true);
		cached.set(UserInfoCache.getInstance(), null);
		home = StartExample.start();
		assertEquals("wang", ((TextView) home.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void tileWhileLoggedOutOpensLogin() {
		home.findViewById(R.id.home_patient_library).performClick();
		// Robolectric records the Intent passed to startActivity instead of launching it; with no
		// activity started this is null and the next line throws.
		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
