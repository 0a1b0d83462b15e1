/*
 * Sends a patient transfer request to the server and reports to the Handler: what 1 with the
 * receiver id, boxed to Long, when the code is 200, and otherwise what 2 with the server's Result
 * text.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;

import com.bigdata.medical.utils.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferPatient implements Runnable {

	String patient_id;

	long receiver_id;

	Handler transfer_handler;

	public TransferPatient(String patient_id, long receiver_id,
			Handler transfer_handler) {
		super();
		this.patient_id = patient_id;
		this.receiver_id = receiver_id;
		this.transfer_handler = transfer_handler;
	}

	@Override
	public void run() {
		String res = HttpRequest.sendTransferMsg(patient_id, receiver_id);
		try {
			JSONObject json = new JSONObject(res);
			if (json.getString("Code").equals("200")) {
				transfer_handler.sendMessage(transfer_handler.obtainMessage(1,
						receiver_id));
			} else {
				transfer_handler.sendMessage(transfer_handler.obtainMessage(2,
						json.getString("Result")));
			}
		} catch (JSONException e) {
			// Only JSONException is caught here, and it is reported as what 2 with a fixed message
			// asking the user to try again later.
			e.printStackTrace();
			transfer_handler
					.sendMessage(transfer_handler.obtainMessage(2, "转诊失败，请稍后再试！"));
		}
	}

}
