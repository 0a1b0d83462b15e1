/*
 * Tests LoginActivity against the replacement server, with an account registered fresh before each
 * test. A successful login must finish the screen with RESULT_OK and the extra "return" set to
 * "true", set the stored login flag, and cache the user. Empty fields are refused on the screen, a
 * wrong password shows the server's message, and Back finishes with "false".
 */
package com.bigdata.medical.account;

import static com.bigdata.medical.account.Accounts.awaitToast;
import static com.bigdata.medical.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.ui.LoginActivity;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J01: logging in on LoginActivity against the server, and what the screen refuses. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private String phone, name;

	@Before
	public void setUp() throws Exception {
		TestServer.ensureStarted();
		phone = Accounts.newPhone();
		name = Accounts.register(phone, "secret1");
	}

	@Test
	public void logInStoresUserAndReturnsTrue() throws Exception {
		Activity login = Accounts.login(name, "secret1");

		// Accounts.login has already waited for isFinishing, so the result is set by this point.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("true", shadowOf(login).getResultIntent().getStringExtra("return"));
		assertTrue(SharePreferencesOperator.GetInstance().getLoginFlag(App.mApp));
		assertEquals(phone, UserInfoCache.getInstance().getUser().getMobile());
		// The access token from the server is expected to be 32 characters long.
		assertEquals(32, UserInfoCache.getInstance().getUser().getAccessToken().length());
		// the push registration's token was stored before the request
		assertFalse(UserInfoCache.getInstance().getDevice_token().isEmpty());
	}

	@Test
	public void emptyFieldsAreRefusedOnTheScreen() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A name of spaces only must be refused as an empty one is.
		type(login, R.id.edit_name, "  ");
		type(login, R.id.edit_pass, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.edit_name, name);
		type(login, R.id.edit_pass, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// Neither refusal closes the screen or sets the login flag.
		assertFalse(login.isFinishing());
		assertFalse(SharePreferencesOperator.GetInstance().getLoginFlag(App.mApp));
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_name, name);
		type(login, R.id.edit_pass, "secret2");
		login.findViewById(R.id.btn_login).performClick();

		// This toast comes from the server's reply, so it needs await rather than an immediate
		// read.
		awaitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(SharePreferencesOperator.GetInstance().getLoginFlag(App.mApp));
	}

	@Test
	public void backReturnsFalse() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// onKeyDown is called directly, so the activity's own Back handling is what sets the
		// result.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
		assertEquals("false", shadowOf(login).getResultIntent().getStringExtra("return"));
	}
}
