/*
 * Sends a template's on/off setting (template id, message type, send type, status) to the server
 * and reports to the Handler: code 200 gives what -1 with the Button from the constructor as obj,
 * any other code gives what 0 with no data, and an exception is only logged.
 */
package com.bigdata.medical.runnable;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import com.bigdata.medical.utils.HttpRequest;

import org.json.JSONObject;

public class SwitchOnOff implements Runnable {
	String templateid;
	String messsagetype;
	String sendtype;
	String status;

	/** The result_handler. */
	Handler result_handler;
	Context cxt;
	Button on;

	/**
	 * Instantiates a new switch on off.
	 * 
	 * @param result_handler
	 *            the result_handler
	 */
	public SwitchOnOff(String templateid, String messsagetype, String sendtype,
			String status, Handler result_handler, Context cxt, Button on) {
		this.templateid = templateid;
		this.messsagetype = messsagetype;
		this.sendtype = sendtype;
		this.status = status;
		this.result_handler = result_handler;
		this.cxt = cxt;
		this.on = on;
	}

	@Override
	public void run() {
		try {
			String rs = HttpRequest.onAndOff(templateid, messsagetype, sendtype,
					status);
			JSONObject res = new JSONObject(rs);
			if (res.getString("Code").contentEquals("200")) {
				// The Button is handed back as obj; this Runnable never touches the view itself,
				// so any change to it is left to the handler's thread.
				this.result_handler.sendMessage(this.result_handler
						.obtainMessage(-1, on));
			} else {
				this.result_handler.sendMessage(this.result_handler
						.obtainMessage(0));
			}
		} catch (Exception e) {
			Log.e("错误", String.valueOf(e.getMessage()));
		}
	}

}
