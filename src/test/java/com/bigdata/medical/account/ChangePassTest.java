/*
 * Tests the change-password screen for a user who is freshly registered and logged in through
 * LoginActivity before each test. submit fills both password fields and taps submit. Success is
 * checked on the screen (toast, finish, login screen started), in stored state, and on the server
 * by logging in with the new and the old password. Validation cases never reach the server, so
 * they read the toast right after the click without waiting.
 */
package com.bigdata.medical.account;

import static com.bigdata.medical.account.Accounts.awaitToast;
import static com.bigdata.medical.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.ui.ChangePassActivity;
import com.bigdata.medical.ui.LoginActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J05: changing the password of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassTest {
	private String name;
	private Activity change;

	@Before
	public void setUp() throws Exception {
		TestServer.ensureStarted();
		// A new phone each run keeps the tests independent, because the server outlives a single
		// test.
		name = Accounts.register(Accounts.newPhone(), "secret1");
		Accounts.login(name, "secret1");
		// The screen is built only after login, so it starts with a logged-in user.
		change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
	}

	private void submit(String old, String now) {
		type(change, R.id.old_pass, old);
		type(change, R.id.new_pass, now);
		change.findViewById(R.id.change_submit).performClick();
	}

	@Test
	public void changePasswordThenLogInAgain() throws Exception {
		submit("secret1", "newpass1");
		awaitToast("密码修改成功，请重新登录");
		assertTrue(change.isFinishing());
		// A successful change also logs the user out locally: the login flag is cleared and the
		// device token emptied.
		assertFalse(SharePreferencesOperator.GetInstance().getLoginFlag(App.mApp));
		assertEquals("", UserInfoCache.getInstance().getDevice_token());
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

		assertEquals(200, new JSONObject(HttpRequest.login(name, "newpass1", "")).getInt("Code"));
		// 201 is the server's refusal code, so the old password no longer works.
		assertEquals(201, new JSONObject(HttpRequest.login(name, "secret1", "")).getInt("Code"));
	}

	@Test
	public void emptyFieldsAreRefusedAndShortPasswordWarned() {
		// A blank new password is expected to be refused just as an empty one is.
		submit("secret1", " ");
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		submit("", "newpass1");
		assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
		// The length warning comes from losing focus, not from submitting: focusing new_pass and
		// then old_pass makes new_pass lose focus.
		type(change, R.id.new_pass, "12345");
		change.findViewById(R.id.new_pass).requestFocus();
		change.findViewById(R.id.old_pass).requestFocus();
		assertEquals("密码不能小于6个字符", ShadowToast.getTextOfLatestToast());
		// None of these inputs closes the screen or opens another one.
		assertFalse(change.isFinishing());
		assertNull(shadowOf(change).getNextStartedActivity());
	}

	@Test
	public void wrongOldPasswordShowsTheServersRefusal() throws Exception {
		submit("secret9", "newpass1");
		awaitToast("原密码错误");
		assertFalse(change.isFinishing());
		// A refused change leaves the local login in place and the old password still valid on the
		// server.
		assertTrue(SharePreferencesOperator.GetInstance().getLoginFlag(App.mApp));
		assertEquals(200, new JSONObject(HttpRequest.login(name, "secret1", "")).getInt("Code"));
	}
}
