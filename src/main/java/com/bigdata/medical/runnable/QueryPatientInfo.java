/*
 * Queries a patient's details by patientId through weiduMessage. When Code is "200" and Result is
 * not the text "[]", run posts the Result text as what -1. Otherwise it posts what 0, still
 * carrying the Result text, and an exception posts what 0 with no payload.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.json.JSONObject;

//查询病人的详细情况 ，未读消息
public class QueryPatientInfo  implements Runnable{
	Handler result_handler ;
	String patientId ;
	public QueryPatientInfo( String patientId , Handler result_handler )
	{
		this.result_handler = result_handler ;
		this.patientId = patientId ;
	}
	
	@Override
	public void run() {
		try {
			String rs = HttpRequestClinicRelative.weiduMessage(patientId) ;
			JSONObject res = new JSONObject(rs);
			if ( res.getString("Code").contentEquals("200")	&& !res.get("Result").equals("[]") ) 
			{
				result_handler.sendMessage(result_handler.obtainMessage(-1, res.getString("Result")));
			}
			else
			{
				// The Result text goes with the failure too, so the receiver can show the server's
				// message; if Result is missing, getString throws and the catch posts what 0
				// alone.
				result_handler.sendMessage(result_handler.obtainMessage(0 , res.getString("Result")  ));
			}
		}
		catch( Exception e)
		{
			Log.e("错误", String.valueOf(e.getMessage()));
			result_handler.sendMessage(result_handler.obtainMessage(0));
		}
	}
	
}
