/*
 * Sends the patient's ckeyid to HttpRequest.checkWeichatBind and posts the outcome to the handler:
 * what -1 with the Result text on a hit, or an empty what 0.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.db.Patient;
import com.bigdata.medical.utils.HttpRequest;

import org.json.JSONObject;

public class CheckWeichatBind implements Runnable {
	Handler result_handler;
	Patient patient;

	public CheckWeichatBind(Handler result_handler, Patient patient) {
		this.result_handler = result_handler;
		this.patient = patient;
	}

	@Override
	public void run() {
		try {
			String rs = HttpRequest.checkWeichatBind(patient.ckeyid);

			JSONObject res = new JSONObject(rs);
			// Code 200 alone is not enough, because a Result equal to the string [] is treated as
			// a miss.
			if (res.getString("Code").contentEquals("200")
					&& !res.get("Result").equals("[]")) {
				result_handler.sendMessage(result_handler.obtainMessage(-1,
						res.getString("Result")));
			}

			else {
				result_handler.sendMessage(result_handler.obtainMessage(0));
			}
		} catch (Exception e) {
			// No message is sent when the request or the parsing throws, so the handler never
			// hears back.
			Log.e("错误", String.valueOf(e.getMessage()));
		}
	}
}
