/*
 * Loads the detail of one bill by its key id and hands the parsed object to a Handler. run calls
 * getBillDetail, checks that Code is "200", converts Result into a BillDetail with Gson, and posts
 * it as what -1. A non-200 code, a null result or a thrown exception posts what 0.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;

import com.bigdata.medical.db.BillDetail;
import com.bigdata.medical.utils.HttpRequestClinicRelative;
import com.google.gson.Gson;

import org.json.JSONObject;

public class QueryBillDetail implements Runnable{

	Handler result_handler ;
	long KeyId ;
	public QueryBillDetail( Handler result_handler , long KeyId )
	{
		this.result_handler = result_handler ;
		this.KeyId = KeyId ;
	}
	
	@Override
	public void run() {
		try {
			String res = HttpRequestClinicRelative.getBillDetail( KeyId) ;
			JSONObject rs = new JSONObject(res);
			if ( rs.getString("Code").contentEquals("200") ) 
			{
				// Gson returns null for empty JSON text, and the null check below sends that case
				// to failure.
				BillDetail bill_detail = new Gson().fromJson( rs.getString("Result").toString(), BillDetail.class);
				if (bill_detail != null ) 
				{
					result_handler.sendMessage(result_handler.obtainMessage(-1 , bill_detail));
				} else {
					result_handler.sendMessage(result_handler.obtainMessage(0));
				}
			} else {
				result_handler.sendMessage(result_handler
						.obtainMessage(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result_handler.sendMessage(result_handler
					.obtainMessage(0));
		}
	}
}
