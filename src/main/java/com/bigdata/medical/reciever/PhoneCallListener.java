/*
 * Shows a floating panel with patient details when a call rings from a number found in the local
 * patient table. On ringing, the number is stored and showPanel is posted to the handler.
 * showPanel looks the number up through setDate, which fills the FloatView, and shows the window
 * only when a patient matched. Going off-hook marks a call in progress. Returning to idle removes
 * the window, and the stored number is cleared only if the call had been answered.
 */
package com.bigdata.medical.reciever;

import android.database.Cursor;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bigdata.medical.App;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.widget.FloatView;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.TableInfo;

public class PhoneCallListener extends PhoneStateListener {

	/**
	 * Set on off-hook and reset on idle, so only an answered call clears phoneNum.
	 */
	private boolean isPhoneCalling = false;
	private Handler handler = new Handler();
	private String phoneNum;

	private Runnable showPanel = new Runnable() {
		@Override
		public void run() {

			// setDate runs only for a non-empty number; it both fills the window's data and
			// reports whether a patient row was found.
			if (!TextUtils.isEmpty(phoneNum) && setDate(phoneNum)) {
				phoneWindow.show();
			}

		}
	};
	private FloatView phoneWindow = new FloatView(App.mApp);
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		if (TelephonyManager.CALL_STATE_RINGING == state) {
			phoneNum = incomingNumber;
			L.h("来电, number: " + incomingNumber);
			// Posted rather than run here, so the lookup and show happen later on the handler's
			// thread, outside this callback.
			handler.post(showPanel);
		}

		if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
			L.h("接起电话");
			isPhoneCalling = true;
		}

		if (state == TelephonyManager.CALL_STATE_IDLE) {
			phoneWindow.remove();
			if (isPhoneCalling) {
				phoneNum = null;
				isPhoneCalling = false;
			}
		}
	}

	TableInfo pt=DD.getTableInfo(Patient.class),ct=DD.getTableInfo(CT.class),it=DD.getTableInfo(Introducer.class);
	/**
	 * Returns true only when the first query finds a patient. Each query keeps just the row with
	 * the latest creation_time. If the second query joins no case, date and nextTime stay empty.
	 */
	private boolean setDate(String phoneNum) {
		// the number is inlined into the SQL, so quotes are escaped
		String safePhone = phoneNum.replace("'", "''");
		String sql1="select a.*,c.intr_name,b.* from patient a left join medical_case m on  a.ckeyid=m.patient_id left join ct_lib b on m.ckeyid=b.case_id left join introducer c on a.introducer_id=c.ckeyid where a.patient_phone='"
				+ safePhone + "' order by b.creation_time desc limit 1";

		String sql2="select a.*,b.* from patient a left join medical_case b on a.ckeyid=b.patient_id where a.patient_phone='"
				+ safePhone + "' order by b.creation_time desc limit 1";

		String patientName;
        String date = "";
		String nextTime = "";
				
		Cursor c=DD.rawQuery(sql1, null);
		if (c.moveToFirst()) {
			patientName = c.getString(c.getColumnIndex("patient_name"));
			String intName=c.getString(c.getColumnIndex("intr_name"));
			// ct_path comes from the left-joined ct_lib row, so it can be null when the patient
			// has no CT record.
			String ct_path=c.getString(c.getColumnIndex(CT.C_PATH));
			long caseId=c.getLong(c.getColumnIndex(CT.C_CASE_ID));
			L.h("查询1--->"+patientName+"   "+intName+"    "+ct_path+"   "+caseId);

			// Closed before the same variable is reassigned to the second query's cursor.
			c.close();


			c=DD.rawQuery(sql2, null);
			if (c.moveToFirst() && !c.isNull(c.getColumnIndex(MedicalCase.C_PLANT_TIME))) {
				date=c.getString(c.getColumnIndex(MedicalCase.C_PLANT_TIME));
				nextTime=c.getString(c.getColumnIndex(MedicalCase.C_RESERVE_TIME));
				L.h("查询2--->"+date+"----"+nextTime);
             }
			c.close();
			phoneWindow.setData(patientName, intName, date, nextTime, ct_path);
			return true;
		}
		// The cursor is also closed on the no-match path before returning false.
		c.close();
		L.h("未查到--->");
		return false;
	}

}
