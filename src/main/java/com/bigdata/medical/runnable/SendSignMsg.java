/*
 * Sends a sign request for the given clinic id and passes the reply's Result text to the Handler:
 * what -1 for code 200 with a Result other than "[]", what 0 for anything else.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;

import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.json.JSONObject;

/**
 * 发送签约消息<br>
 * 若服务器返回命令码【200】且Result不为空<br>
 * 将Result发送给handler
 */
public class SendSignMsg implements Runnable {

	int clinic_id;

	Handler result_handler;

	public SendSignMsg(int clinic_id, Handler result_handler) {
		this.clinic_id = clinic_id;
		this.result_handler = result_handler;
	}

	@Override
	public void run() {
		try {
			String res = HttpRequestClinicRelative.SignClinic(clinic_id);
			JSONObject rs = new JSONObject(res);
			if (rs.getString("Code").contentEquals("200")
					&& !rs.get("Result").equals("[]")) {
				this.result_handler.sendMessage(this.result_handler
						.obtainMessage(-1, rs.getString("Result")));
			} else {
				this.result_handler.sendMessage(this.result_handler
						.obtainMessage(0, rs.getString("Result")));
			}
		} catch (Exception ex) {
			// An exception, such as a reply without Code or Result, only fills in the stack trace,
			// so the handler gets no message.
			ex.fillInStackTrace();
		}
	}
}
