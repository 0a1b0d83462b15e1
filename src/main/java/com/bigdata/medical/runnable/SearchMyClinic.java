package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.json.JSONObject;

public class SearchMyClinic implements Runnable {
	Handler result_handler;

	String KeyWord;

	public SearchMyClinic(Handler result_handler, String KeyWord) {
		this.result_handler = result_handler;
		this.KeyWord = KeyWord;
	}

	@Override
	public void run() {
		// Runs the keyword search. Code 200 sends -1 with the Result text to the handler, any
		// other reply sends 0 without data, and an exception sends 0.
		try {
			String rs = HttpRequestClinicRelative.SearchMyClinic(KeyWord);

			JSONObject res = new JSONObject(rs);

			if (res.getString("Code").contentEquals("200")
					&& !res.get("Result").equals("[]")) {
				this.result_handler.sendMessage(this.result_handler
						.obtainMessage(-1, res.getString("Result")));
			} else {
				this.result_handler.sendMessage(this.result_handler
						.obtainMessage(0));
			}
		} catch (Exception e) {
			Log.e("错误", String.valueOf(e.getMessage()));
			this.result_handler.sendMessage(this.result_handler.obtainMessage(0));
		}
	}

}
