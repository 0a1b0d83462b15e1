/*
 * Fetches the text for a template item from the server and, when the reply code is 200, sends that
 * text by SMS to the given phone number; any other code, or any exception, sends nothing.
 */
package com.bigdata.medical.runnable;

import android.telephony.SmsManager;
import android.util.Log;

import com.bigdata.medical.db.GetMsgItem;
import com.bigdata.medical.utils.HttpRequest;

import java.util.List;

import org.json.JSONObject;

public class SendSMSByTemplate implements Runnable {

	GetMsgItem item;
	String phone;

	public SendSMSByTemplate(GetMsgItem item, String phone) {
		this.item = item;
		this.phone = phone;
	}

	@Override
	public void run() {
		try {
			String rs = HttpRequest.getMsgItem(item);
			JSONObject res = new JSONObject(rs);
			if (res.getString("Code").contentEquals("200")) {
				String msg = res.getString("Result");
				SmsManager smsManager = SmsManager.getDefault();
				// divideMessage splits text longer than one SMS into parts, and each part is sent
				// as a separate message.
				List<String> divideContents = smsManager.divideMessage(msg);
				for (String text : divideContents) {
					smsManager.sendTextMessage(phone, null, text, null, null);
				}

			}
		} catch (Exception e) {
			Log.e("错误", String.valueOf(e.getMessage()));
		}
	}

}
