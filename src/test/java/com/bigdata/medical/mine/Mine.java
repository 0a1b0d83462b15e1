/*
 * Provides support for the mine tests. signIn starts the test server, logs out any stored user,
 * registers a fresh phone with password "secret1" and stores the login. onServer queries the
 * server by numeric id and maps the first entry of the response's "Result" array to a Doctor with
 * Gson.
 */
package com.bigdata.medical.mine;

import com.bigdata.medical.App;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Test support: a new doctor registered on the replacement server and signed in the way
 * LoginActivity's success path stores the user; the server's copy of a doctor.
 */
final class Mine {
	private Mine() {
	}

	/** Registers and logs in a new doctor; nothing of an earlier user stays cached. */
	static User signIn() throws Exception {
		TestServer.ensureStarted();
		// Logging out first leaves no earlier test's user in preferences.
		SharePreferencesOperator.GetInstance().logout(App.mApp);
		return Accounts.store(Accounts.register(Accounts.newPhone(), "secret1"), "secret1");
	}

	/** The doctor as the server holds it. */
	static Doctor onServer(String id) throws Exception {
		// The id must parse as a long, and the response must hold a non-empty Result array, or
		// this throws.
		JSONObject rs = new JSONObject(HttpRequest.QueryDoctorByid(Long.parseLong(id)));
		return new Gson().fromJson(rs.getJSONArray("Result").getJSONObject(0).toString(), Doctor.class);
	}
}
