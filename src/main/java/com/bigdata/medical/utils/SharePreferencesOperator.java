/*
 * Stores the account in the private preferences file "medical" and mirrors user, doctor, QR path
 * and device token in the UserInfoCache singleton. User and Doctor are saved as Gson JSON and
 * parsed back by getUserInfo, which refills the cache on a new start; the flags and login details
 * are plain values. Each update sets the cache field before committing, so cache readers see the
 * new value at once.
 */
package com.bigdata.medical.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;
import com.google.gson.Gson;

import org.json.JSONException;

/**
 * The app's stored settings: login flag, user, own doctor profile, QR-code path and push device
 * token. Every write and read also puts the value into UserInfoCache.
 */
public class SharePreferencesOperator {
	private static final SharePreferencesOperator instance = new SharePreferencesOperator();
	private final Gson gson = new Gson();

	public static SharePreferencesOperator GetInstance() {
		return instance;
	}

	/**
	 * The same file name is opened from any Context, so all callers share one store.
	 */
	private SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences("medical", Context.MODE_PRIVATE);
	}

	public boolean getLoginFlag(Context ctx) {
		return sp(ctx).getBoolean("login", false);
	}

	public void updateLoginFlag(Context ctx, boolean login) {
		sp(ctx).edit().putBoolean("login", login).commit();
	}

	public void updateFirstFlag(Context ctx, boolean first) {
		sp(ctx).edit().putBoolean("first", first).commit();
	}

	public void updateLoginInfo(Context ctx, String username, String password) {
		sp(ctx).edit().putString("username", username).putString("password", password).commit();
	}

	public void updateUserInfo(Context ctx, User user) throws JSONException {
		UserInfoCache.getInstance().user = user;
		// commit writes to disk synchronously before returning, so the value is saved when the
		// call ends.
		sp(ctx).edit().putString("user", gson.toJson(user)).commit();
	}

	/** Restores user, own doctor and QR-code path; a missing value becomes null. */
	public void getUserInfo(Context ctx) throws JSONException {
		SharedPreferences sp = sp(ctx);
		UserInfoCache cache = UserInfoCache.getInstance();
		cache.user = gson.fromJson(sp.getString("user", null), User.class);
		cache.cur_doc = gson.fromJson(sp.getString("cur_doc", null), Doctor.class);
		cache.cr_path = sp.getString("cr_path", null);
	}

	public void updateCurDoc(Context ctx, Doctor doctor) throws JSONException {
		UserInfoCache.getInstance().cur_doc = doctor;
		sp(ctx).edit().putString("cur_doc", gson.toJson(doctor)).commit();
	}

	public void updatCrCode(Context ctx, String path) {
		UserInfoCache.getInstance().cr_path = path;
		sp(ctx).edit().putString("cr_path", path).commit();
	}

	public void updateDevciceToken(Context ctx, String token) throws JSONException {
		UserInfoCache.getInstance().device_token = token;
		sp(ctx).edit().putString("device_token", token).commit();
	}

	public void getDevciceToken(Context ctx) {
		// A missing token reads as an empty string, not as the null left for a missing user,
		// doctor or QR path.
		UserInfoCache.getInstance().device_token = sp(ctx).getString("device_token", "");
	}

	/** Clears the login flag and the doctor's profile and QR code; the user stays for the login form. */
	public void logout(Context ctx) {
		UserInfoCache cache = UserInfoCache.getInstance();
		cache.cur_doc = null;
		cache.cr_path = null;
		// One commit resets the flag and drops both entries; login details, stored user and device
		// token are kept.
		sp(ctx).edit().putBoolean("login", false).remove("cur_doc").remove("cr_path").commit();
	}
}
