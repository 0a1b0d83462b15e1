/*
 * Drives TransferSelectDoctorActivity to transfer a locally stored patient to a doctor kept in the
 * sender's library. pickFriend registers other and me, keeps other with state 1, stores a patient
 * owned by me and opens the screen with that patient's ckeyid, expecting exactly one doctor in the
 * list; tapFirst clicks that row. The success test checks the completion dialog, the result
 * returned to the caller, the local patient and Patient_Introducer_Map rows, and the notice and
 * patient owner on the server. The refusal test shows that an existing map for the same doctor,
 * introducer and patient blocks a second transfer.
 */
package com.bigdata.medical.doctor;

import static com.bigdata.medical.doctor.Doctors.id;
import static com.bigdata.medical.account.Accounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.db.User;
import com.bigdata.medical.ui.TransferSelectDoctorActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.HttpRequestClinicRelative;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J18: a patient is transferred to a doctor of the library; the receiver gets the notice.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	private User me, other;
	private Patient patient;

	private TransferSelectDoctorActivity pickFriend() throws Exception {
		// other is logged in first only to obtain its User; me signs in last and is the doctor who
		// transfers.
		other = Doctors.login(Doctors.register());
		me = Doctors.login(Doctors.register());
		// other is kept with state 1, and the screen is then expected to list exactly this one
		// doctor.
		Doctors.keep(id(other), 1);
		patient = new Patient("张三", "13800000001", "", me.getId());
		DD.saveSingle(patient);
		// The patient is handed to the screen by ckeyid in the patient_id extra.
		Intent it = new Intent(App.mApp, TransferSelectDoctorActivity.class).putExtra("patient_id", patient.ckeyid);
		TransferSelectDoctorActivity act = Robolectric.buildActivity(TransferSelectDoctorActivity.class, it).setup().get();
		ListView list = (ListView) act.findViewById(R.id.doctor_list_view);
		assertEquals(1, list.getAdapter().getCount());
		return act;
	}

	private static void tapFirst(TransferSelectDoctorActivity act) {
		ListView list = (ListView) act.findViewById(R.id.doctor_list_view);
		// A real row view is passed, so the click listener receives a view as it would during
		// normal use.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	private JSONArray notices() throws Exception {
		// Reads from the server the transfer notices addressed to other.
		return new JSONObject(HttpRequest.getTransferMsg(other.getId())).getJSONArray("Result");
	}

	@Test
	public void transferPatientToLibraryDoctor() throws Exception {
		TransferSelectDoctorActivity act = pickFriend();
		tapFirst(act);
		// The completion dialog appears only after the asynchronous transfer answers.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("转诊完成！", Shadows.shadowOf(done).getMessage().toString());
		// Confirming the dialog must finish the screen with the result extra return set to "true";
		// idling the main looper first lets work posted by the click run.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
		assertEquals("true", Shadows.shadowOf(act).getResultIntent().getStringExtra("return"));

		// Locally the patient now belongs to other and records me as its introducer.
		Patient p = DD.get(Patient.class, new SelectInfo().selection("ckeyid=?").selectionArgs(patient.ckeyid)).get(0);
		assertEquals(other.getId(), p.doctor_id);
		assertEquals(me.getId(), p.introducer_id);
		// One map row links the patient, the receiving doctor and me as introducer.
		List<Patient_Introducer_Map> maps = DD.get(Patient_Introducer_Map.class,
				new SelectInfo().selection("patient_id=?").selectionArgs(patient.ckeyid));
		assertEquals(1, maps.size());
		assertEquals(id(other), maps.get(0).doctor_id);
		assertEquals(id(me), maps.get(0).intr_id);
		// the receiver is told, and the server moved the uploaded patient
		assertEquals(1, notices().length());
		assertTrue(notices().getJSONObject(0).getString("notification_content").contains("张三"));
		// weiduMessage returns the server's record of the patient, whose BaseInfo doctor_id must
		// now be other.
		JSONObject all = new JSONObject(HttpRequestClinicRelative.weiduMessage(patient.ckeyid));
		assertEquals(other.getId(), all.getJSONArray("Result").getJSONObject(0).getJSONObject("BaseInfo").getString("doctor_id"));
	}

	@Test
	public void patientAlreadyTransferredIsRefused() throws Exception {
		TransferSelectDoctorActivity act = pickFriend();
		// the patient came back after this doctor had transferred it once
		Patient_Introducer_Map map = new Patient_Introducer_Map();
		// This map holds the same doctor, introducer and patient that a finished transfer would
		// write.
		map.setDoctor_id(id(other));
		map.setIntr_id(id(me));
		map.setPatient_id(patient.ckeyid);
		DD.saveSingle(map);
		tapFirst(act);
		// settle waits out the attempt, because the expected result is an absence: no dialog and
		// no notice.
		Accounts.settle();
		assertEquals("该患者已被转诊，请勿重复操作！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// Nothing reached the server for other.
		assertEquals(0, notices().length());
	}
}
