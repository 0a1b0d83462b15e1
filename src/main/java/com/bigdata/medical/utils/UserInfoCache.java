/*
 * Holds the fields package-private, so only this package, such as SharePreferencesOperator, can
 * set them, while other code reads them through the getters; each stays null until it is loaded or
 * set.
 */
package com.bigdata.medical.utils;

import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;

/**
 * In-memory copy of the signed-in account: the user, the doctor's own profile, the path of the
 * QR-code image and the push device token. SharePreferencesOperator fills it.
 */
public class UserInfoCache {
	private static final UserInfoCache instance = new UserInfoCache();
	User user;
	Doctor cur_doc;
	String cr_path;
	String device_token;

	public static UserInfoCache getInstance() {
		return instance;
	}

	public User getUser() {
		return user;
	}

	public Doctor getCur_doc() {
		return cur_doc;
	}

	public String getCr_path() {
		return cr_path;
	}

	public String getDevice_token() {
		return device_token;
	}
}
