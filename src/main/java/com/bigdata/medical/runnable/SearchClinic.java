/*
 * Searches clinics by keyword and area through SearchClinic. When Code is "200" and Result is not
 * the text "[]", run posts the raw Result text as what -1. Any other reply, or an exception from
 * the request or the parse, posts what 0 with no payload.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.json.JSONObject;

/**
 * 按关键字和地区搜索诊所
 */
public class SearchClinic  implements Runnable{

	Handler result_handler ;
	String KeyWord ;
	String area ;
	public SearchClinic( Handler result_handler , String KeyWord , String area)
	{
		this.result_handler = result_handler ;
		this.KeyWord = KeyWord ;
		this.area =  area ;
	}
	
	@Override
	public void run() {
		try {
			// KeyWord and area are passed on exactly as the caller gave them; this class neither
			// checks nor trims them.
			String rs = HttpRequestClinicRelative.SearchClinic(KeyWord,area) ;
			 
			JSONObject res = new JSONObject(rs);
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
