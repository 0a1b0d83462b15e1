/*
 * Refreshes the current doctor's record by id. run calls QueryDoctorByid and parses Result with
 * Gson as a list of Doctor. When the list has at least one entry, the first one goes to
 * DD.saveSingle and to updateCurDoc in shared preferences, and then what 8 is posted. An empty
 * list, a non-200 code or any exception posts what 0.
 */
package com.bigdata.medical.runnable;

import android.content.Context;
import android.os.Handler;

import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;

import java.util.List;

import org.json.JSONObject;

/**
 * 查询当前医生信息
 *
 */
public class QueryCurrentDoctor implements Runnable{

	long doctor_id ;

	Handler result_handler;
	Context mContext ;

	public QueryCurrentDoctor( long doctor_id , Context mContext, Handler result_handler) {
		this.doctor_id = doctor_id;

		this.result_handler = result_handler;
		this.mContext = mContext ;
	}

	@Override
	public void run() {
		try {
			String res = HttpRequest.QueryDoctorByid(doctor_id);
			JSONObject rs = new JSONObject(res);
			if ( rs.getString("Code").contentEquals("200") ) 
			{
				// The anonymous TypeToken subclass keeps the List<Doctor> element type that
				// erasure would drop, so Gson builds Doctor objects and not maps.
				List<Doctor> doc = new Gson().fromJson(rs.getString("Result").toString(),
						new TypeToken<List<Doctor>>() {
						}.getType());
				if ( doc != null && doc.size() > 0 ) 
				{
					// Only the first entry is used; any further entries in the list are ignored.
					DD.saveSingle(doc.get(0));
					SharePreferencesOperator.GetInstance().updateCurDoc(mContext, doc.get(0));
					// what 8 is posted only after both stores finish, so the receiver can already
					// read the updated doctor.
					result_handler.sendMessage(result_handler.obtainMessage(8));
				} else {
					result_handler.sendMessage(result_handler.obtainMessage(0));
				}
			} else {
				result_handler.sendMessage(result_handler.obtainMessage(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result_handler.sendMessage(result_handler.obtainMessage(0));
		}
	}

}
