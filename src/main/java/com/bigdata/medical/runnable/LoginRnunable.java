/*
 * Logs a user in on a background thread and reports the outcome through a Handler. run sends the
 * user name, password and cached device token to the server and parses the JSON reply. On Code
 * "200" it turns Result into a User, then stores that user, a logged-in flag and the credentials
 * in shared preferences before posting what -1. A non-200 code posts what 0 with the Result text,
 * and an empty reply or an exception posts what 0 alone.
 */
package com.bigdata.medical.runnable;

import android.content.Context;
import android.os.Handler;

import com.bigdata.medical.db.User;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.google.gson.Gson;

import org.json.JSONObject;

public class LoginRnunable implements Runnable{

	Handler result_handler ;
	String username ;
	String password ;
	Context cxt ;
	public LoginRnunable( String username ,
			 String password ,Handler result_handler , Context cxt )
	{
		this.username = username ;
		this.password = password ;
		this.result_handler = result_handler ;
		this.cxt = cxt ;
	}
	
	@Override
	public void run() {
		try {
			// The device token is read from the UserInfoCache singleton when run executes, not
			// when the runnable is built.
			String res = HttpRequest.login(username, password, UserInfoCache.getInstance().getDevice_token());
			if (res != null && !res.isEmpty()) {
				JSONObject rs = new JSONObject(res);
				// getString coerces a numeric Code to text, so both 200 and "200" in the JSON
				// match.
				if (rs.getString("Code").contentEquals("200")) {
					User user = new Gson().fromJson(rs.getString("Result"), User.class);
					if (user != null) {
						// All three preference writes finish before the success message, so
						// whoever handles what -1 already sees the stored user, flag and
						// credentials.
						SharePreferencesOperator.GetInstance().updateUserInfo(cxt,
								user);
						SharePreferencesOperator.GetInstance().updateLoginFlag(cxt,true);
						SharePreferencesOperator.GetInstance().updateLoginInfo(cxt,username,password);
						result_handler.sendMessage(result_handler
								.obtainMessage(-1));
					} 
				} else {
						result_handler.sendMessage(result_handler
								.obtainMessage(0 , rs.getString("Result")));
				}
			} else {
				result_handler.sendMessage(result_handler
						.obtainMessage(0));
			}
		} catch (Exception e) {
			result_handler.sendMessage(result_handler
					.obtainMessage(0));
			e.printStackTrace();
		}
	}
}
