/*
 * Sends a Patient_Introducer_Map as JSON, together with an action string, to the server and
 * returns that same map object to the Handler as obj. With code 200 the what is 0 for "add" and 1
 * for any other action, and any other code gives -1.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;

import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 用于添加，编辑和删除三个操作 <br>
 * 通过一个参数string表示当前执行的操作是添加，编辑还是删除<br>
 */
public class SubmitIntrPatMap implements Runnable {

	/** The map. */
	Patient_Introducer_Map map;

	/** The action. */
	String action;// "add"时将返回的ID写入map

	/** The result_handler. */
	Handler result_handler;

	/**
	 * Instantiates a new submit intr pat map.
	 *
	 * @param map
	 *            添加，编辑和删除时传过来的实体
	 * @param action
	 *            动作
	 * @param result_handler
	 *            接收结果的handler
	 */
	public SubmitIntrPatMap(Patient_Introducer_Map map, String action,
			Handler result_handler) {
		this.map = map;
		this.action = action;
		this.result_handler = result_handler;
	}

	@Override
	public void run() {
		try {
			String res = HttpRequest.SubmitIntrPatMap(
					new Gson().toJson(map), action);
			JSONObject rs = new JSONObject(res);
			if (rs.getString("Code").contentEquals("200")) {
				// For "add", the Result is read as the new key id and written into the map before
				// it is sent, so the receiver gets the id the server assigned.
				if (action.equals("add")) {
					map.setKeyId(rs.getLong("Result"));
					result_handler.sendMessage(result_handler.obtainMessage(
							0, map));
				} else {
					result_handler.sendMessage(result_handler.obtainMessage(1,
							map));
				}
			} else {
				result_handler.sendMessage(result_handler.obtainMessage(-1, map));
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}
}
