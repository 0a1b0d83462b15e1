/*
 * Sends a bill cancel request for one key id and reports the parsed JSON reply to the handler:
 * what -1 carries the Result text on success, and what 0 carries the Result text on any other
 * reply.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.json.JSONObject;

public class CancelBill implements Runnable {
	Handler result_handler;
	long keyid;

	public CancelBill(long keyid, Handler result_handler) {
		this.result_handler = result_handler;
		this.keyid = keyid;
	}

	@Override
	public void run() {
		try {
			String rs = HttpRequestClinicRelative.cancelBill(keyid);

			JSONObject res = new JSONObject(rs);
			// Success needs Code 200 and a Result value that is not equal to the string [].
			if (res.getString("Code").contentEquals("200")
					&& !res.get("Result").equals("[]")) {
				result_handler.sendMessage(result_handler.obtainMessage(-1,
						res.getString("Result")));
			}

			else {

				result_handler.sendMessage(result_handler.obtainMessage(0,
						res.getString("Result")));
			}
		} catch (Exception e) {
			// Failures are logged and sent to the handler as 0.
			Log.e("错误", String.valueOf(e.getMessage()));
			result_handler.sendMessage(result_handler.obtainMessage(0));
		}
	}
}
