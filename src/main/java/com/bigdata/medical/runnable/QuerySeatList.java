/*
 * Fetches the seats of a clinic. run calls getSeatList with the clinic's clinic_id, and when Code
 * is "200" and Result is not the text "[]" it posts the raw Result text as what -2. Any other
 * reply, or an exception, posts what 0 with no payload.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.json.JSONObject;

public class QuerySeatList  implements Runnable{

	Handler result_handler ;
	Clinic clinic ;
	public QuerySeatList( Clinic clinic , Handler result_handler ) {
		this.result_handler = result_handler ;
		this.clinic =  clinic ;
	}
	
	@Override
	public void run() {
		try {
			// A null clinic throws a NullPointerException here, and the catch then posts what 0.
			String rs = HttpRequestClinicRelative.getSeatList(clinic.clinic_id) ; 
			JSONObject res = new JSONObject(rs);
			if ( res.getString("Code").contentEquals("200")	&& !res.get("Result").equals("[]") ) 
			{
				// what -2, not -1, marks this reply as a seat list.
				result_handler.sendMessage(result_handler.obtainMessage(-2 , res.getString("Result")));
			}
			else
			{
				result_handler.sendMessage(result_handler.obtainMessage(0  ));
			}
		}
		catch( Exception e)
		{
			Log.e("错误", String.valueOf(e.getMessage()));
			result_handler.sendMessage(result_handler.obtainMessage(0));
		}
	}

}
