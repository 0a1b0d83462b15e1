/*
 * Sends the given id to HttpRequest.weixin. When the reply's Code is 200 it posts what -1 with the
 * reply's Message, and otherwise an empty what 0.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.utils.HttpRequest;

import org.json.JSONObject;

public class CheckWeiErWeiBind implements Runnable {
	Handler result_handler;
	String cheyId;

	public CheckWeiErWeiBind(Handler result_handler, String cheyId) {

		this.result_handler = result_handler;
		this.cheyId = cheyId;
	}

	@Override
	public void run() {
		try {
			String rs = HttpRequest.weixin(cheyId);

			JSONObject res = new JSONObject(rs);
			if (res.getString("Code").contentEquals("200")) {
				result_handler.sendMessage(result_handler.obtainMessage(-1,
						res.getString("Message")));
			}

			else {
				result_handler.sendMessage(result_handler.obtainMessage(0));
			}
		} catch (Exception e) {
			// Exceptions, including a reply that is not valid JSON, are only logged, so the
			// handler gets no message at all in that case.
			Log.e("错误", String.valueOf(e.getMessage()));
		}

	}
}
