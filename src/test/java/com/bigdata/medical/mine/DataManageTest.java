/*
 * Checks the data-analysis text of DataManageActivity. It seeds patients and expenses for the
 * signed-in doctor and for another doctor, some with is_sync -1, then waits for the text to fill
 * and compares it whole.
 */
package com.bigdata.medical.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.R;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.User;
import com.bigdata.medical.ui.DataManageActivity;
import com.veltatix.mydb.in.DD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Data analysis from my space: counts of the local database, deleted rows and other doctors left out. */
@RunWith(RobolectricTestRunner.class)
public class DataManageTest {

	@Test
	public void countsTheDoctorsPatientsByStateAndTheirImplants() throws Exception {
		User me = Mine.signIn();
		patient("p1", 0, 0, me.getId());
		patient("p2", 2, 0, me.getId());
		patient("p3", 2, 0, me.getId());
		// p4 has is_sync -1 and p5 belongs to another doctor, so the total is 3. Of those, p1 has
		// status 0 and counts as 未就诊, and p2 and p3 have status 2 and count as 已种未修.
		patient("p4", 3, -1, me.getId());
		patient("p5", 1, 0, "other");
		expense("e1", 2, 0, me.getId());
		expense("e2", 3, 0, me.getId());
		// e3 has is_sync -1 and is left out, so the implant count is e1's 2 plus e2's 3, giving 5.
		expense("e3", 5, -1, me.getId());

		Activity a = Robolectric.buildActivity(DataManageActivity.class).setup().get();
		TextView text = a.findViewById(R.id.data_text);
		// The text is filled after setup returns, so the test waits until it is non-empty.
		Accounts.await(() -> text.getText().length() > 0);

		assertEquals("患者总数：3\n未就诊：1\n未种植：0\n已种未修：2\n已修复：0\n种植体数：5", text.getText().toString());
	}

	private static void patient(String key, int status, int sync, String doctor) {
		Patient p = new Patient(key, "", "", doctor);
		p.ckeyid = key;
		p.patient_status = status;
		p.is_sync = sync;
		DD.saveSingle(p);
	}

	private static void expense(String key, int num, int sync, String doctor) {
		// Every expense uses the same patient, case and item keys; only num, is_sync and doctor
		// vary.
		MedicalExpense e = new MedicalExpense("p1", "c1", "m1", num, 0, 0, doctor);
		e.ckeyid = key;
		e.is_sync = sync;
		DD.saveSingle(e);
	}
}
