/*
 * Tests logging out for a user registered and logged in through LoginActivity before each test,
 * both from SetActivity's logout row and from the sign text on HomeActivity's account panel. Both
 * paths ask for confirmation in an AlertDialog, and the positive button clears the login flag.
 * Settings then clear the current doctor and restart from SplashActivity; the panel resets its
 * texts and opens LoginActivity. The last test also logs back in and hands the login result to
 * HomeActivity by hand.
 */
package com.bigdata.medical.account;

import static com.bigdata.medical.account.Accounts.await;
import static com.bigdata.medical.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.ui.HomeActivity;
import com.bigdata.medical.ui.LoginActivity;
import com.bigdata.medical.ui.SetActivity;
import com.bigdata.medical.ui.SplashActivity;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J06: logging out from the settings and from the account panel of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	private String name;

	@Before
	public void setUp() throws Exception {
		TestServer.ensureStarted();
		name = Accounts.register(Accounts.newPhone(), "secret1");
		Accounts.login(name, "secret1");
	}

	/**
	 * Checks the question text to be sure this is the logout dialog, then taps the positive
	 * button. It waits for the dialog to close before any state is checked.
	 */
	private void confirm() throws Exception {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定注销吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !ask.isShowing());
	}

	/**
	 * Reads the same stored flag that a successful login sets.
	 */
	private boolean loggedIn() {
		return SharePreferencesOperator.GetInstance().getLoginFlag(App.mApp);
	}

	@Test
	public void settingsLogOutAfterConfirmAndRestart() throws Exception {
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.lin_logout).performClick();
		confirm();
		assertFalse(loggedIn());
		// Logout from settings also clears the cached current doctor.
		assertNull(UserInfoCache.getInstance().getCur_doc());
		assertTrue(set.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsWhenLoggedOutRestartWithoutAsking() {
		// Clearing only the flag makes SetActivity treat the user as logged out, while other
		// stored data stays.
		SharePreferencesOperator.GetInstance().updateLoginFlag(App.mApp, false);
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.lin_logout).performClick();
		// No dialog at all: the logged-out path skips confirmation, starts SplashActivity and
		// keeps settings open.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(SplashActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertFalse(set.isFinishing());
	}

	@Test
	public void accountPanelLogsOutThenBackIn() throws Exception {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// While logged in, the panel shows the logout label on sign and the user name on username.
		TextView sign = (TextView) home.findViewById(R.id.sign), user = (TextView) home.findViewById(R.id.username);
		assertEquals("退出登录", sign.getText().toString());
		assertEquals(name, user.getText().toString());

		sign.performClick();
		confirm();
		assertFalse(loggedIn());
		// Logout from the panel also empties the device token.
		assertEquals("", UserInfoCache.getInstance().getDevice_token());
		assertEquals("登录", sign.getText().toString());
		// After logout the labels go back to the login prompt and the welcome text.
		assertEquals("欢迎使用种牙管家", user.getText().toString());

		// the login screen it opened hands its success back to the panel
		Intent toLogin = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// LoginActivity is built from the very intent the panel sent, keeping its extras; its name
		// field is expected to come prefilled.
		Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		assertEquals(name, ((TextView) login.findViewById(R.id.edit_name)).getText().toString());
		type(login, R.id.edit_pass, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		await(login::isFinishing);
		// Robolectric does not pass results between separately built activities, so the login
		// result is delivered to the panel by hand, together with the intent that started the
		// login.
		shadowOf(home).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		// The panel shows the logout label again only after it receives the result.
		assertEquals("退出登录", sign.getText().toString());
		assertTrue(loggedIn());
	}
}
