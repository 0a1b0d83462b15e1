/*
 * Looks up doctors that match a filter name and posts the parsed list to a Handler. run calls
 * HttpRequest.QueryDoctor and repairs the reply text. On Code "200" it converts Result into a
 * List<DoctorInfo> and posts it as what -1. A non-200 reply posts what 0 with the Result text, and
 * an empty reply or an exception posts what 0 alone.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;

import com.bigdata.medical.entity.DoctorInfo;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

/**
 * 根据过滤条件获取医生
 */
public class QueryDoctor implements Runnable {
	String mFilterName;
	Handler result_handler;

	public QueryDoctor(String mFilterName, Handler result_handler) {
		this.mFilterName = mFilterName;
		this.result_handler = result_handler;
	}

	@Override
	public void run() {
		try {
			String res = HttpRequest.QueryDoctor(mFilterName);

			if (res != null && !res.isEmpty()) {
				// When an array arrives as a quoted string, as in "Result":"[...]", removing the
				// quote before "[" and after "]" turns it into a real JSON array. Every such pair
				// in the text is changed, not just the one in Result.
				if (res.contains("\"[")) {
					res = res.replace("\"[", "[").replace("]\"", "]");
				}
				JSONObject jSONObject = new JSONObject(res);
				// get followed by toString accepts Code as either a number or a string.
				if (jSONObject.get("Code").toString().equals("200")) {

					Gson mGson = new Gson();
					// Passing a TypeToken gives Gson the DoctorInfo element type, so the list
					// holds DoctorInfo objects.
					List<DoctorInfo> mDoctorList = mGson.fromJson(
							jSONObject.getString("Result").toString(),
							new TypeToken<List<DoctorInfo>>() {
							}.getType());
					if (mDoctorList != null) {
						result_handler.sendMessage(result_handler.obtainMessage(
								-1, mDoctorList));
					} 
				} else {
					result_handler.sendMessage(result_handler.obtainMessage(
							0,
							jSONObject.getString("Result").toString()));
				}
			} else {
				result_handler
						.sendMessage(result_handler
								.obtainMessage(0));
			}
		} catch (Exception e) {
			result_handler.sendMessage(result_handler
					.obtainMessage(0));
			e.printStackTrace();
		}

	}

}
