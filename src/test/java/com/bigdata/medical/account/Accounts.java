/*
 * Helpers shared by the account tests. They work through the app's own HttpRequest calls against
 * the replacement server, and through Robolectric shadows of the main looper, toasts and dialogs.
 * A typical setup calls newPhone, then register with that phone, then login or store. Screens act
 * on background requests whose results arrive on the main thread, which await and settle pump. The
 * toast and dialog helpers read whatever Robolectric recorded last, so they see only the most
 * recent one.
 */
package com.bigdata.medical.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * Shared steps of the tests: unique phone numbers, an account made on the replacement server
 * through the app's own requests, a login through LoginActivity or stored as its success path
 * does, waiting for background work, toasts and confirmations.
 */
public final class Accounts {
	/**
	 * An unseeded shared generator: numbers are random rather than sequential, so collisions are
	 * unlikely but possible.
	 */
	private static final Random RANDOM = new Random();

	private Accounts() {
	}

	/** A phone number (and user name suffix) not used before in this JVM, with high odds. */
	public static String newPhone() {
		// Nine zero-padded digits after "13" make an 11-digit number; nextInt returning 42 gives
		// 13000000042.
		return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
	}

	/** Runs posted main-thread work until done holds; background threads get up to 10 s. */
	public static void await(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds with a 20 ms sleep, about 10 s. Each round first runs queued
		// main-looper work, so callbacks posted from background threads take effect before done is
		// checked.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// fail throws AssertionError, so the test stops here on timeout.
		fail("timed out");
	}

	/** Gives background work whose outcome shows no change time to arrive. */
	public static void settle() throws Exception {
		// A fixed pause followed by one idle; it only shows that nothing arrived within those 300
		// ms.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void awaitToast(String text) throws Exception {
		// Waits until the latest toast's text equals text exactly; an earlier toast with that text
		// stops counting once a newer toast appears.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The text of the latest toast, whether plain or the app's own view (utils.T). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t != null && t.getView() instanceof ViewGroup) {
			// Treats the custom view's first child as its TextView; a layout whose first child is
			// not a TextView throws ClassCastException.
			return ((TextView) ((ViewGroup) t.getView()).getChildAt(0)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps OK on the confirmation dialog shown last. */
	public static void confirm() {
		// Assumes the latest dialog's layout has R.id.button_ok; the idle then runs what the click
		// posted.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Registers user "doc" + phone with the SMS code the server sent; answers the user name. */
	public static String register(String phone, String pass) throws Exception {
		HttpRequest.GetCode(phone);
		String name = "doc" + phone;
		// The SMS code is read back from the server for this phone, so GetCode must run first.
		JSONObject rs = new JSONObject(HttpRequest.register(name, "", phone, pass, pass, "t", ReplacementServer.smsCode(phone)));
		// The server's JSON reply uses Code 200 for success.
		assertEquals(200, rs.getInt("Code"));
		return name;
	}

	/** Logs in through LoginActivity and waits for it to close; answers the screen. */
	public static Activity login(String name, String pass) throws Exception {
		Activity login = Robolectric.buildActivity(com.bigdata.medical.ui.LoginActivity.class).setup().get();
		type(login, R.id.edit_name, name);
		type(login, R.id.edit_pass, pass);
		login.findViewById(R.id.btn_login).performClick();
		// Login runs a network request. Waiting on isFinishing shows that the success path closed
		// the screen; a refusal ends as a timeout failure.
		await(login::isFinishing);
		return login;
	}

	/** Logs in on the server and stores the user as LoginActivity's success path does; answers it. */
	public static User store(String name, String pass) throws Exception {
		// "tok" is sent as the device token. Unlike login, no activity is built.
		JSONObject rs = new JSONObject(HttpRequest.login(name, pass, "tok"));
		assertEquals(200, rs.getInt("Code"));
		User user = new Gson().fromJson(rs.getString("Result"), User.class);
		SharePreferencesOperator.GetInstance().updateUserInfo(App.mApp, user);
		SharePreferencesOperator.GetInstance().updateLoginFlag(App.mApp, true);
		return user;
	}
}
