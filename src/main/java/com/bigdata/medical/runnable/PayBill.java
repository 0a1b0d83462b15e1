/*
 * Submits a bill payment on a background thread and reports it through a Handler. run passes the
 * PayBillMsg to HttpRequestClinicRelative.payBill, parses the JSON reply, and posts what -1 or
 * what 0, in both cases with the Result text.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.db.PayBillMsg;
import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.json.JSONObject;

/**
 * 支付账单
 */

public class PayBill implements Runnable{

	
	Handler result_handler ;
	PayBillMsg msg ;
	public PayBill( PayBillMsg msg , Handler result_handler )
	{
		this.result_handler = result_handler ;
		this.msg = msg ;
	}
	
	@Override
	public void run() {
		try {
			String rs = HttpRequestClinicRelative.payBill( msg) ;
			JSONObject res = new JSONObject(rs);
			// String.valueOf turns a Result that is an empty JSON array into the text "[]", so an
			// empty result counts as failure even when Code is 200.
			if ( res.getString("Code").contentEquals("200")	&& !String.valueOf(res.get("Result")).equals("[]") ) 
			{
				result_handler.sendMessage(result_handler.obtainMessage(-1, res.getString("Result")));
			}
			else
			{
				result_handler.sendMessage(result_handler.obtainMessage(0, res.getString("Result")));
			}
		}
		catch( Exception e)
		{
			Log.e("错误", String.valueOf(e.getMessage()), e);
			// On an exception the handler gets what 0 with the exception message, which is the
			// text "null" when the exception has no message.
			result_handler.sendMessage(result_handler.obtainMessage(0, String.valueOf(e.getMessage())));
		}
	}
}
