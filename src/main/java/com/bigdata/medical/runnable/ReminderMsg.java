/*
 * Sends an appointment reminder notice to the server for one of three actions, passing the enum
 * constant's name as the action string. Adding sends the calendar's ckeyid twice. Changing sends
 * the new and the old ckeyid. Cancelling sends no ids but the whole Calendar as Gson JSON. A reply
 * with Code "200" and a Result other than "[]" posts what -1 with the Result text; any other reply
 * posts what 0.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ReminderMsg implements Runnable {

	Handler result_handler;
	Action action;
	Calendar calendar;
	/**
	 * The constant names are sent to the server as they are, so renaming a constant changes the
	 * action text the server receives.
	 */
	public enum Action {
		新增预约, 修改预约, 取消预约
	}
	Calendar old_calendar;
	public ReminderMsg(Handler result_handler, Action actin, Calendar calendar, Calendar old_calendar) {
		this.result_handler = result_handler;
		this.action = actin;
		this.calendar = calendar;
		this.old_calendar = old_calendar;
	}

	@Override
	public void run() {
		try {
			String rs = "";

			if (action == Action.新增预约) {
				rs = HttpRequest.ReminderMsg(Action.新增预约.name(), calendar.ckeyid, calendar.ckeyid, null);
			} else if (action == Action.修改预约) {
				// old_calendar is read only for the change action; the other actions never touch
				// it, so callers may pass null for them.
				rs = HttpRequest.ReminderMsg(Action.修改预约.name(), calendar.ckeyid, old_calendar.ckeyid, null);
			} else if (action == Action.取消预约) {
				// For a cancel the full Calendar is serialised with its declared class, and both
				// id arguments are null.
				rs = HttpRequest.ReminderMsg(Action.取消预约.name(), null, null, new Gson().toJson(calendar, Calendar.class));
			}

			JSONObject res = new JSONObject(rs);
			if (res.getString("Code").contentEquals("200") && !res.get("Result").equals("[]")) {
				result_handler.sendMessage(result_handler.obtainMessage(-1, res.get("Result").toString()));
			} else {
				result_handler.sendMessage(result_handler.obtainMessage(0));
			}
		} catch (Exception e) {
			Log.e("错误", String.valueOf(e.getMessage()));
		}
	}
	
}
