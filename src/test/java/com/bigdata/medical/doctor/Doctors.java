/*
 * Static helpers shared by the doctor tests. register creates a server account with the common
 * password, and login signs one in as the current user. keep copies a server doctor into the
 * current user's library, request posts a friend request from the current user, and id turns a
 * User's string id into a long. keep and request read the current user from UserInfoCache, so the
 * order of login calls decides who acts, and tests log in again as the actor before calling them.
 */
package com.bigdata.medical.doctor;

import static org.junit.Assert.assertEquals;

import com.bigdata.medical.App;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.AddDoctorObject;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.veltatix.mydb.in.DD;

import org.json.JSONObject;

/**
 * Test support: doctors registered on the replacement server and signed in the way LoginActivity's
 * success path stores the user; friend requests and library doctors.
 */
final class Doctors {
	/**
	 * Every doctor shares this password, so login needs only the name.
	 */
	static final String PASS = "secret1";

	private Doctors() {
	}

	/** Registers a new doctor on the server; returns its user name. */
	static String register() throws Exception {
		// The server is started here on first use, so any test that registers has a server to talk
		// to.
		TestServer.ensureStarted();
		return Accounts.register(Accounts.newPhone(), PASS);
	}

	/** Logs in through the server and stores the user as LoginActivity does; returns the user. */
	static User login(String name) throws Exception {
		// Accounts.store performs the server login and stores the user; this method adds only the
		// Utils call below.
		User user = Accounts.store(name, PASS);
		// as on the screens before these, Utils (whose Handler needs a Looper) is first used here
		Utils.isNetworkConnected(App.mApp);
		return user;
	}

	/** Stores a server doctor in the signed-in user's library with the given friend state. */
	static Doctor keep(long doctorId, int isOpen) throws Exception {
		// The first entry of the Result array is mapped onto Doctor by Gson; if the server returns
		// no doctor, getJSONObject(0) throws instead of returning null.
		JSONObject rs = new JSONObject(HttpRequest.QueryDoctorByid(doctorId));
		Doctor d = new Gson().fromJson(rs.getJSONArray("Result").getJSONObject(0).toString(), Doctor.class);
		// user_id ties the copy to the signed-in user, and is_open carries the friend state the
		// caller chose, for example 0 for waiting.
		d.user_id = UserInfoCache.getInstance().getUser().getId();
		d.is_open = isOpen;
		DD.saveSingle(d);
		return d;
	}

	/** The signed-in doctor sends a friend request the way the doctor square does. */
	static void request(long receiverId) throws Exception {
		AddDoctorObject obj = new AddDoctorObject();
		// The sender is the current user, the receiver id travels as a string, the type is fixed
		// at "1", and the content is the sender's username with a fixed suffix.
		obj.setDoctor_id(UserInfoCache.getInstance().getUser().getId());
		obj.setReceiver_id(String.valueOf(receiverId));
		obj.setNotification_type("1");
		obj.setNotification_content(UserInfoCache.getInstance().getUser().getUsername() + "向你申请加为好友");
		obj.setCreation_time("");
		// Any Code other than "200" fails the calling test at once, so later steps never run
		// against a request the server lacks.
		assertEquals("200", new JSONObject(HttpRequest.AddDoctorFriend(new Gson().toJson(obj))).getString("Code"));
	}

	static long id(User u) {
		// Throws NumberFormatException if the id is not numeric; every caller relies on server ids
		// being decimal.
		return Long.parseLong(u.getId());
	}
}
