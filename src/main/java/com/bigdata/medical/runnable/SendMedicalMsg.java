package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.db.MedicalMsg;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 发送问诊消息<br>
 * 将服务器返回的Result发送给handler
 */
public class SendMedicalMsg implements Runnable {

	MedicalMsg msg;

	Handler result_handler;

	public SendMedicalMsg(MedicalMsg msg, Handler result_handler) {
		this.msg = msg;
		this.result_handler = result_handler;
	}

	@Override
	public void run() {
		try {
			// Every parsed reply is sent as what 0 with its Result, whatever Code says. If an
			// exception occurs, it is logged and sent as what 0 with its description.
			String res = HttpRequest.sendMedicalMsg(new Gson().toJson(msg));
			JSONObject rs = new JSONObject(res);
			result_handler.sendMessage(result_handler.obtainMessage(0,
					rs.getString("Result")));
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("SendMedicalMsg", "sendMedicalMsg failed", ex);
			result_handler.sendMessage(result_handler.obtainMessage(0,
					String.valueOf(ex)));
		}
	}
}
