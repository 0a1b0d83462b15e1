package com.bigdata.medical.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bigdata.medical.App;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.db.AddDoctorObject;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.veltatix.mydb.in.DD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Shadows;

/**
 * Test support: doctors registered on the replacement server (the SMS code is read from its log)
 * and signed in the way LoginActivity's success path stores the user; waiting for background work.
 */
final class Doctors {
	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1000000);
	static final String PASS = "secret1";

	private Doctors() {
	}

	/** Registers a new doctor with a unique name starting with prefix; returns that name. */
	static String register(String prefix) throws Exception {
		TestServer.ensureStarted();
		long n = SEQ.incrementAndGet();
		String name = prefix + n, phone = "139" + String.format("%08d", n % 100000000);
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			HttpRequest.GetCode(phone);
		} finally {
			System.setOut(out);
		}
		Matcher m = Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(log.toString("UTF-8"));
		assertTrue(m.find());
		JSONObject rs = new JSONObject(HttpRequest.register(name, "", phone, PASS, PASS, "tok", m.group(1)));
		assertEquals("200", rs.getString("Code"));
		return name;
	}

	/** Logs in through the server and stores the user as LoginActivity does; returns the user. */
	static User login(String name) throws Exception {
		JSONObject rs = new JSONObject(HttpRequest.login(name, PASS, "tok"));
		assertEquals("200", rs.getString("Code"));
		User user = new Gson().fromJson(rs.getString("Result"), User.class);
		SharePreferencesOperator.GetInstence().updateUserInfo(App.mApp, user);
		SharePreferencesOperator.GetInstence().updateLoginFlag(App.mApp, true);
		// as on the screens before these, Utils (whose Handler needs a Looper) is first used here
		Utils.isNetworkConnected(App.mApp);
		return user;
	}

	/** Stores a server doctor in the signed-in user's library with the given friend state. */
	static Doctor keep(long doctorId, int isOpen) throws Exception {
		JSONObject rs = new JSONObject(HttpRequest.QueryDoctorByid(doctorId));
		Doctor d = new Gson().fromJson(rs.getJSONArray("Result").getJSONObject(0).toString(), Doctor.class);
		d.user_id = UserInfoCache.getInstance().getUser().getId();
		d.is_open = isOpen;
		DD.saveSingle(d);
		return d;
	}

	/** The signed-in doctor sends a friend request the way the doctor square does. */
	static void request(long receiverId) throws Exception {
		AddDoctorObject obj = new AddDoctorObject();
		obj.setDoctor_id(UserInfoCache.getInstance().getUser().getId());
		obj.setReceiver_id(String.valueOf(receiverId));
		obj.setNotification_type("1");
		obj.setNotification_content(UserInfoCache.getInstance().getUser().getUsername() + "向你申请加为好友");
		obj.setCreation_time("");
		assertEquals("200", new JSONObject(HttpRequest.AddDoctorFriend(new Gson().toJson(obj))).getString("Code"));
	}

	static long id(User u) {
		return Long.parseLong(u.getId());
	}

	/** Runs the main looper until done is true (background threads post to it), at most 10 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Lets background work settle: runs the main looper for a while. */
	static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
