/*
 * Tests resetting a forgotten password with an SMS code, for a user who is registered but not
 * logged in before each test. setUp builds ForgetPassActivity with the account's phone already
 * typed. The tests request a code through the screen, read the code the replacement server
 * recorded for that phone, and submit it with a new password. Server refusals show as toasts after
 * the request completes, while format checks answer straight after the click.
 */
package com.bigdata.medical.account;

import static com.bigdata.medical.account.Accounts.awaitToast;
import static com.bigdata.medical.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bigdata.medical.R;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.ui.ForgetPassActivity;
import com.bigdata.medical.ui.LoginActivity;
import com.bigdata.medical.utils.HttpRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** J04: a forgotten password is reset with an SMS code from LoginActivity's 忘记密码. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPassTest {
	private String phone, name;
	private Activity forget;

	@Before
	public void setUp() throws Exception {
		TestServer.ensureStarted();
		phone = Accounts.newPhone();
		name = Accounts.register(phone, "secret1");
		forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		// Typed once here; a test that changes the phone types it back before later steps.
		type(forget, R.id.edit_phone, phone);
	}

	private void submit(String code, String pass) {
		type(forget, R.id.edit_code, code);
		type(forget, R.id.edit_pass, pass);
		forget.findViewById(R.id.forget_submit).performClick();
	}

	@Test
	public void resetPasswordWithCodeThenLogIn() throws Exception {
		// This part only checks that the forget button opens ForgetPassActivity; the flow goes on
		// in the activity built in setUp.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_forget).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPassActivity.class.getName(), next.getComponent().getClassName());

		forget.findViewById(R.id.btn_getcode).performClick();
		awaitToast("验证码已发送，请注意查收");
		// The code button is disabled after a successful send.
		assertFalse(forget.findViewById(R.id.btn_getcode).isEnabled());
		// smsCode has a value only after btn_getcode made the server send a code.
		submit(ReplacementServer.smsCode(phone), "newpass1");
		awaitToast("密码已重置，请登录");
		assertTrue(forget.isFinishing());

		// Logging in with the new password must close the login screen, and the old password gets
		// code 201.
		assertTrue(Accounts.login(name, "newpass1").isFinishing());
		assertEquals(201, new JSONObject(HttpRequest.login(name, "secret1", "")).getInt("Code"));
	}

	@Test
	public void phoneCodeAndShortPasswordAreRefusedOnTheScreen() {
		// Ten digits, one short of a valid number, so the format check refuses it before any
		// request.
		type(forget, R.id.edit_phone, "1380013800");
		forget.findViewById(R.id.btn_getcode).performClick();
		assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.edit_phone, phone);
		// An empty code is refused before the password is checked.
		submit("", "newpass1");
		assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
		// With a code present, a five-character password is refused on its length.
		submit("123456", "12345");
		assertEquals("密码不能小于6个字符", ShadowToast.getTextOfLatestToast());
		assertFalse(forget.isFinishing());
	}

	@Test
	public void wrongCodeShowsTheServersRefusal() throws Exception {
		forget.findViewById(R.id.btn_getcode).performClick();
		awaitToast("验证码已发送，请注意查收");
		// Picks a code that surely differs from the real one: 000001 if the real one is 000000,
		// otherwise 000000.
		submit(ReplacementServer.smsCode(phone).equals("000000") ? "000001" : "000000", "newpass1");
		awaitToast("验证码错误");
		assertFalse(forget.isFinishing());
		// The failed reset leaves the old password working.
		assertEquals(200, new JSONObject(HttpRequest.login(name, "secret1", "")).getInt("Code"));
	}
}
