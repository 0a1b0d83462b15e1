/*
 * Tests MainActivity's tab screen. setUp signs in and stores a QR file name so that no QR image is
 * fetched. The tests check that each radio button selects its tab content, that the "+" popup
 * starts the reminder patient picker or the add-patient screen and closes, that the "msg" extra
 * opens messages only for "true", and that a logout while paused finishes the tabs on resume.
 * currentTab reads the intent recorded for the current tab.
 */
package com.bigdata.medical.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.ui.AddPatientActivity;
import com.bigdata.medical.ui.IntroducerInfoActivity;
import com.bigdata.medical.ui.MainActivity;
import com.bigdata.medical.ui.MainCalendarActivity;
import com.bigdata.medical.ui.MainPatientActivity;
import com.bigdata.medical.ui.MessageActivity;
import com.bigdata.medical.ui.MineActivity;
import com.bigdata.medical.ui.PatientActivityForRemind;
import com.bigdata.medical.utils.SharePreferencesOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J10 the tab screen: four tabs by the radio group, the "+" popup, and the message extra. */
@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

	@Before
	public void setUp() throws Exception {
		Mine.signIn();
		// a QR code kept from an earlier start: the tab screen fetches none
		SharePreferencesOperator.GetInstance().updatCrCode(App.mApp, "qr.jpg");
	}

	@Test
	public void radioButtonsSwitchTabsAndThePlusPopupStartsNewWork() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The calendar is the tab shown at start.
		assertEquals(MainCalendarActivity.class.getName(), currentTab(main));
		((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
		assertEquals(MineActivity.class.getName(), currentTab(main));
		((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
		assertEquals(IntroducerInfoActivity.class.getName(), currentTab(main));
		((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
		assertEquals(MainPatientActivity.class.getName(), currentTab(main));

		main.findViewById(R.id.button_new).performClick();
		// The latest popup window created in the app.
		PopupWindow pop = shadowOf(App.mApp).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.button_new_reminder).performClick();
		// Picking an entry dismisses the popup before the next screen starts.
		assertFalse(pop.isShowing());
		Intent reminder = shadowOf(main).getNextStartedActivity();
		// a reminder is for a patient: the picker first, as on the agenda
		assertEquals(PatientActivityForRemind.class.getName(), reminder.getComponent().getClassName());

		main.findViewById(R.id.button_new).performClick();
		// The test keeps using pop, so the "+" button is expected to show the same PopupWindow
		// again.
		pop.getContentView().findViewById(R.id.button_new_patient).performClick();
		assertEquals(AddPatientActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The screen of the current tab (Robolectric records a tab's intent instead of embedding it). */
	private static String currentTab(MainActivity main) {
		// The tab host's current spec is unwrapped twice through shadows to reach the intent of
		// its content.
		return shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void theMessageExtraOpensMessagesOnlyWhenTrue() {
		// "msg" is the string "true", not a boolean; msg_type is passed on to MessageActivity as
		// "flag".
		Intent i = new Intent(App.mApp, MainActivity.class).putExtra("msg", "true").putExtra("msg_type", "AttainNewFriend");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		Intent message = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("AttainNewFriend", message.getStringExtra("flag"));

		i = new Intent(App.mApp, MainActivity.class).putExtra("msg", "false");
		main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		// With "msg" set to "false", no activity is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void comingBackAfterLogoutClosesTheTabs() {
		// The logout happens while the screen is paused, and resuming it then finishes it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.pause();
		SharePreferencesOperator.GetInstance().logout(App.mApp);
		c.resume();
		assertTrue(c.get().isFinishing());
	}
}
