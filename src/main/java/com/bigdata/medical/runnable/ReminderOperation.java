/*
 * Adds, edits or deletes a doctor's appointment on the server and reports the result through a
 * Handler. For those actions run sends the action name together with the Calendar as Gson JSON.
 * After a successful add that was given an old_calendar, run makes a second request with
 * updatereservestatus and the old calendar's ckeyid, and that second reply decides the message.
 * what -1 carries the Result text on success, and what 0 carries it on failure.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 医生的预约管理。 添加，修改，删除
 */
public class ReminderOperation implements Runnable {
	/**
	 * run never sends updatereservestatus as the first request; it uses it only in the follow-up
	 * after an add.
	 */
	public enum Action {
		add, edit, delete , updatereservestatus
	}

	Handler result_handler;

	Action action;
	Calendar calendar;
	Calendar old_calendar;

	public ReminderOperation(Handler result_handler, Action actin, Calendar calendar, Calendar old_calendar) {
		this.result_handler = result_handler;
		this.action = actin;
		this.calendar = calendar;
		this.old_calendar = old_calendar;
	}

	@Override
	public void run() {
		try {
			String rs = "";
			if (action != Action.updatereservestatus) {
				rs = HttpRequest.ReminderOperation(action.name(), new Gson().toJson(calendar), null);
			}
			JSONObject res = new JSONObject(rs);
			if (res.getString("Code").contentEquals("200") && !res.get("Result").equals("[]")) {
				// The status update runs only after the add itself has succeeded, so a failed add
				// never changes the old calendar.
				if (action == Action.add && old_calendar != null) {
					rs = HttpRequest.ReminderOperation(Action.updatereservestatus.name(), null, old_calendar.ckeyid);
					JSONObject res1 = new JSONObject(rs);
					if (res1.getString("Code").contentEquals("200") && !res1.get("Result").equals("[]")) {
						result_handler.sendMessage(result_handler.obtainMessage(-1, res1.get("Result").toString()));
					} else {
						// If the follow-up fails, the handler gets what 0 even though the add has
						// already succeeded on the server.
						result_handler.sendMessage(result_handler.obtainMessage(0, res1.get("Result").toString()));
					}
				} else {
					result_handler.sendMessage(result_handler.obtainMessage(-1, res.get("Result").toString()));
				}
			} else {
				result_handler.sendMessage(result_handler.obtainMessage(0, res.get("Result").toString()));
			}
		} catch (Exception e) {
			Log.e("错误", String.valueOf(e.getMessage()));
		}
	}
}
