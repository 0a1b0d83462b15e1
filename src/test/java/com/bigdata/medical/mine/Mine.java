package com.bigdata.medical.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import server.ReplacementServer;

/**
 * Test support: a new doctor registered on the replacement server and signed in the way
 * LoginActivity's success path stores the user; the server's copy of a doctor; waiting for
 * background work; the text of the latest toast (plain or the app's T toast).
 */
final class Mine {
	private static final AtomicLong SEQ = new AtomicLong(System.nanoTime() % 100000000);

	private Mine() {
	}

	/** Registers and logs in a new doctor; nothing of an earlier user stays cached. */
	static User signIn() throws Exception {
		TestServer.ensureStarted();
		SharePreferencesOperator.GetInstence().logout(App.mApp);
		String phone = "137" + String.format("%08d", SEQ.incrementAndGet() % 100000000), name = "me" + phone;
		HttpRequest.GetCode(phone);
		assertEquals("200", new JSONObject(HttpRequest.register(name, "", phone, "secret1", "secret1", "tok",
				ReplacementServer.smsCode(phone))).getString("Code"));
		JSONObject rs = new JSONObject(HttpRequest.login(name, "secret1", "tok"));
		User user = new Gson().fromJson(rs.getString("Result"), User.class);
		SharePreferencesOperator.GetInstence().updateUserInfo(App.mApp, user);
		SharePreferencesOperator.GetInstence().updateLoginFlag(App.mApp, true);
		return user;
	}

	/** The doctor as the server holds it. */
	static Doctor onServer(String id) throws Exception {
		JSONObject rs = new JSONObject(HttpRequest.QueryDoctorByid(Long.parseLong(id)));
		return new Gson().fromJson(rs.getJSONArray("Result").getJSONObject(0).toString(), Doctor.class);
	}

	/** Runs the main looper until done holds (background threads post to it), 10 s at most. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() instanceof ViewGroup) {
			return ((TextView) ((ViewGroup) t.getView()).getChildAt(0)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
