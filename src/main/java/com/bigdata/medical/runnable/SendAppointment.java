/*
 * Posts an appointment to the server and reports the reply to a Handler through the Message what
 * code: -1 for code 200 and -2 for code 203, both carrying the Result as a Long, and 0 with the
 * Result text for anything else.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.db.AppointMsg;
import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.json.JSONObject;

/**
 * 发送预约消息body<br>
 * 若服务器返回命令码【200】<br>
 * 则返回keyid对应生成的【系统ID】
 */
public class SendAppointment implements Runnable {
	Handler result_handler;

	AppointMsg appoint;

	public SendAppointment(AppointMsg appoint, Handler result_handler) {
		this.result_handler = result_handler;
		this.appoint = appoint;
	}

	@Override
	public void run() {
		try {
			String rs = HttpRequestClinicRelative.SendAppoint(appoint);

			JSONObject res = new JSONObject(rs);

			// A Result that cannot be read as a long makes getLong throw, so the catch below logs
			// it and the handler receives no message.
			if (res.getString("Code").contentEquals("200")
					&& !res.get("Result").equals("[]")) {
				this.result_handler.sendMessage(this.result_handler
						.obtainMessage(-1, Long.valueOf(res
								.getLong("Result"))));
			} else if (res.getString("Code").contentEquals("203")
					&& !res.get("Result").equals("[]")) {
				this.result_handler.sendMessage(this.result_handler
						.obtainMessage(-2, Long.valueOf(res
								.getLong("Result"))));
			} else {
				this.result_handler.sendMessage(this.result_handler
						.obtainMessage(0, res.getString("Result")));
			}
		} catch (Exception e) {
			Log.e("错误", String.valueOf(e.getMessage()));
		}
	}

}
