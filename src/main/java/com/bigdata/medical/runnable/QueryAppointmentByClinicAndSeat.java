/*
 * Fetches the appointment list for one clinic seat on one date and posts it to a Handler. run
 * reads clinic_id and seat_id from the given Clinic and Seat and calls getAppointmentList. When
 * Code is "200" it posts what -3 with the raw Result text; the value -3 differs from the -1 and -2
 * that the clinic and seat queries post. Any other reply, or an exception, posts what 0 alone.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;
import android.util.Log;

import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.db.Seat;
import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.json.JSONObject;

/**
 * 查询诊室预约
 *
 */
public class QueryAppointmentByClinicAndSeat  implements Runnable{

	Handler result_handler ;
	Clinic clinc ;
	Seat seat ;
	String date ;
	public QueryAppointmentByClinicAndSeat( Clinic clinc , Seat seat , String date ,Handler result_handler )
	{
		this.result_handler = result_handler ;
		this.clinc = clinc ;
		this.seat =  seat ;
		this.date = date ;
	}
	
	@Override
	public void run() {
		try {
			// A null clinic or seat throws here; the catch then posts what 0.
			String rs = HttpRequestClinicRelative.getAppointmentList(clinc.clinic_id ,seat.seat_id, date) ;
			JSONObject res = new JSONObject(rs);

			if ( res.getString("Code").contentEquals("200")	&& !res.get("Result").equals("[]") ) 
			{
				// Result is passed on as text, and the receiver is left to parse it.
				result_handler.sendMessage(result_handler.obtainMessage( -3 , res.getString("Result")));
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
