/*
 * Fetches the details of one clinic, identified by id, from QueryClinicDetail. When Code is "200"
 * and Result is not the text "[]", run posts the raw Result text as what -1. Any other reply, or
 * an exception during the request or the parse, posts what 0 with no payload.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.json.JSONObject;

/**
 * 查询诊所的详细信息
 */
public class QueryClinicDetail  implements Runnable{

	Handler result_handler ;
	long id ;
	public QueryClinicDetail( Handler result_handler , long id)
	{
		this.result_handler = result_handler ;
		this.id = id ;
	}
	
	@Override
	public void run() {
		try {
			String rs = HttpRequestClinicRelative.QueryClinicDetail(id) ;
			
			JSONObject res = new JSONObject(rs);
			// Code must be the text 200 and Result must not be the literal "[]" for the reply to
			// count as success.
			if ( res.getString("Code").contentEquals("200")	&& !res.get("Result").equals("[]") ) 
			{
				result_handler.sendMessage(result_handler.obtainMessage(-1, res.getString("Result")));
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
