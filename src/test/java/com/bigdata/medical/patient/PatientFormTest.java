/*
 * Robolectric tests for the patient screens: creating, showing and editing a patient, importing
 * contacts, and the add-by-QR screen with its share options. Introducers are seeded through a
 * helper under both a numeric id and a key, fake contacts come from ContactsProvider.serve, and
 * the QR test first signs a doctor up on TestServer. Each test fills views, presses the title
 * bar's right button, then checks field errors, toasts, stored rows and the Intents the screens
 * start.
 */
package com.bigdata.medical.patient;

import static com.bigdata.medical.account.Accounts.await;
import static com.bigdata.medical.account.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.ContactsProvider;
import com.bigdata.medical.R;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.runnable.QueryCurrentDoctor;
import com.bigdata.medical.ui.AddPatientActivity;
import com.bigdata.medical.ui.CalendarActivity;
import com.bigdata.medical.ui.EditPatientActivity;
import com.bigdata.medical.ui.MainActivity;
import com.bigdata.medical.ui.MedicalCaseDetail;
import com.bigdata.medical.ui.NewMedicalCase;
import com.bigdata.medical.ui.NewPatientActivity;
import com.bigdata.medical.ui.PatientDetailActivity;
import com.bigdata.medical.ui.SelectContact;
import com.bigdata.medical.ui.TransferSelectDoctorActivity;
import com.bigdata.medical.utils.UserInfoCache;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J12 new patient, J13 patient detail, J14 edit patient, J15 add by QR and share, J16 import
 * from contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientFormTest extends PatientTestBase {

	/**
	 * Saves an introducer with both a numeric id and a ckeyid key, owned by the given doctor id.
	 */
	private static Introducer introducer(long id, String key, String name, String doctor) {
		Introducer i = new Introducer(id, name, "1", 1, doctor);
		i.ckeyid = key;
		DD.saveSingle(i);
		return i;
	}

	private static void fill(Activity a, String name, String phone) {
		((EditText) a.findViewById(R.id.name)).setText(name);
		((EditText) a.findViewById(R.id.phone)).setText(phone);
	}

	private static void select(Activity a, int pos) {
		Spinner s = (Spinner) a.findViewById(R.id.spinner_introduce);
		s.setSelection(pos);
		// Measuring and laying out the Spinner lets AdapterView report the new selection to its
		// listener before the save reads it.
		s.measure(0, 0);
		s.layout(0, 0, 400, 100);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void newPatientSavedWithIntroducerThenOpensNewCase() {
		introducer(7, "42_i7", "Zhao", UID);
		introducer(8, "42_i8", "An", UID);
		introducer(9, "99_i9", "Other", "99");
		NewPatientActivity a = open(NewPatientActivity.class, null);
		Spinner spinner = (Spinner) a.findViewById(R.id.spinner_introduce);
		// The introducer owned by doctor 99 is left out: three entries remain, with An at position
		// 1 and Zhao at position 2.
		assertEquals(3, spinner.getCount());
		assertEquals("An", ((Introducer) spinner.getItemAtPosition(1)).intr_name);

		fill(a, " Liu ", "13800000001");
		// Position 2 is Zhao, so the saved introducer_id is 42_i7.
		select(a, 2);
		a.getTitleBar().getRightButton().performClick();

		assertEquals("保存成功", toast());
		Patient p = DD.get(Patient.class, null).get(0);
		// The name is trimmed before it is stored.
		assertEquals("Liu", p.patient_name);
		assertEquals("42_i7", p.introducer_id);
		assertEquals(UID, p.doctor_id);
		assertEquals(0L, p.is_sync);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("患者信息已保存", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is drained so posted work after the dialog button runs before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = started(a);
		assertEquals(NewMedicalCase.class.getName(), next.getComponent().getClassName());
		assertEquals(p.ckeyid, ((Patient) next.getSerializableExtra(NewMedicalCase.PAT)).ckeyid);
		assertTrue(a.isFinishing());
	}

	@Test
	public void newAndEditedPatientNeedNameAndPhone() {
		NewPatientActivity a = open(NewPatientActivity.class, null);
		// A name of spaces fails first; the phone is only checked once the name passes, and
		// neither attempt stores a row.
		fill(a, "  ", "138");
		a.getTitleBar().getRightButton().performClick();
		assertEquals("姓名输入为空", ((EditText) a.findViewById(R.id.name)).getError().toString());
		fill(a, "Liu", "");
		a.getTitleBar().getRightButton().performClick();
		assertEquals("电话输入为空", ((EditText) a.findViewById(R.id.phone)).getError().toString());
		assertTrue(DD.get(Patient.class, null).isEmpty());

		Patient p = patient("42_p1", "Bai", "1301", 1, "2020-01-01 00:00:00", UID);
		EditPatientActivity e = open(EditPatientActivity.class, new Intent(App.mApp, EditPatientActivity.class).putExtra("pat", p));
		// On the edit screen a blank phone shows the same error, and the stored phone stays 1301.
		fill(e, "Bai", " ");
		e.getTitleBar().getRightButton().performClick();
		assertEquals("电话输入为空", ((EditText) e.findViewById(R.id.phone)).getError().toString());
		assertEquals("1301", stored("42_p1").patient_phone);
		assertFalse(e.isFinishing());
	}

	@Test
	public void detailShowsIntroducerAndCasesAndOpensItsActions() throws Exception {
		introducer(7, "42_i7", "Zhao", UID);
		Patient p = patient("42_p1", "Bai", "1301", 2, "2020-01-01 00:00:00", UID);
		ContentValues v = new ContentValues();
		// introducer_id here holds the numeric id 7, not the key, and the detail still shows Zhao.
		v.put("introducer_id", "7");
		DD.update(Patient.class, v, "ckeyid = ?", new String[] {"42_p1"});
		RepairDoctor rd = new RepairDoctor("Sun", "1", UID);
		rd.ckeyid = "42_d1";
		DD.saveSingle(rd);
		MedicalCase mc = new MedicalCase("Implant", "42_p1", 1, "2020-02-01 10:00:00", "", "", 0, UID, "42_d1");
		mc.ckeyid = "42_c1";
		DD.saveSingle(mc);
		MedicalCase gone = new MedicalCase("Gone", "42_p1", 1, "2020-02-02 10:00:00", "", "", 0, UID, "");
		gone.ckeyid = "42_c2";
		// A case with is_sync -1 is soft-deleted, so the list below shows only one case.
		gone.is_sync = -1;
		DD.saveSingle(gone);
		for (String[] t : new String[][] {{"42_t1", "2020-02-01 10:00:00", "file:///old.jpg"},
				{"42_t2", "2020-02-03 10:00:00", "file:///new.jpg"}}) {
			CT ct = new CT("42_p1", "42_c1", "x.jpg", t[2], null, t[1], UID);
			ct.ckeyid = t[0];
			DD.saveSingle(ct);
		}

		PatientDetailActivity a = open(PatientDetailActivity.class,
				new Intent(App.mApp, PatientDetailActivity.class).putExtra("p_a_t_id", "42_p1"));
		final ListView cases = (ListView) a.findViewById(R.id.list_medical_case);
		await(() -> cases.getAdapter().getCount() == 1);
		assertEquals("Bai", text(a.findViewById(android.R.id.content), R.id.text_name));
		assertEquals("Zhao", text(a.findViewById(android.R.id.content), R.id.text_introduce));
		View row = cases.getAdapter().getView(0, null, cases);
		assertEquals("Implant", text(row, R.id.text_record));
		assertEquals("2020-02-01 10:00:00", text(row, R.id.text_time));
		assertEquals("Sun", text(row, R.id.text_repairdoc));

		// Tapping the phone starts ACTION_CALL with a tel: Uri built from the stored number.
		a.findViewById(R.id.text_phone).performClick();
		Intent call = started(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:1301", call.getDataString());
		a.findViewById(R.id.btn_add_new_case).performClick();
		assertEquals("42_p1", ((Patient) started(a).getSerializableExtra(NewMedicalCase.PAT)).ckeyid);
		a.findViewById(R.id.btn_add_new_remind).performClick();
		Intent remind = started(a);
		assertEquals(CalendarActivity.class.getName(), remind.getComponent().getClassName());
		assertEquals("patient", remind.getStringExtra("request"));
		a.findViewById(R.id.btn_transfer_patient).performClick();
		// Transfer is started for a result, with the patient key as patient_id.
		Intent transfer = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(TransferSelectDoctorActivity.class.getName(), transfer.getComponent().getClassName());
		assertEquals("42_p1", transfer.getStringExtra("patient_id"));
		cases.performItemClick(null, 0, 0);
		Intent detail = started(a);
		assertEquals(MedicalCaseDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("42_c1", detail.getStringExtra("c_i_d"));
		// The title button opens the edit screen with the patient as "pat" and closes the detail
		// screen.
		a.getTitleBar().getRightButton().performClick();
		assertEquals("42_p1", ((Patient) started(a).getSerializableExtra("pat")).ckeyid);
		assertTrue(a.isFinishing());
	}

	@Test(expected = RuntimeException.class)
	public void detailOfUnknownPatientFails() {
		// Opening a detail screen for a key with no stored patient throws while the activity is
		// created.
		open(PatientDetailActivity.class, new Intent(App.mApp, PatientDetailActivity.class).putExtra("p_a_t_id", "42_none"));
	}

	@Test
	public void editPatientSavesChangesForSync() {
		introducer(7, "42_i7", "Zhao", UID);
		introducer(8, "42_i8", "An", UID);
		Patient p = patient("42_p1", "Bai", "1301", 2, "2020-01-01 00:00:00", UID);
		ContentValues v = new ContentValues();
		v.put("introducer_id", "42_i7");
		v.put("is_sync", 1);
		DD.update(Patient.class, v, "ckeyid = ?", new String[] {"42_p1"});
		// The patient is read again so the Intent extra carries the introducer and sync state just
		// written.
		p = stored("42_p1");
		EditPatientActivity a = open(EditPatientActivity.class, new Intent(App.mApp, EditPatientActivity.class).putExtra("pat", p));
		Spinner spinner = (Spinner) a.findViewById(R.id.spinner_introduce);
		assertEquals("Zhao", ((Introducer) spinner.getSelectedItem()).intr_name);
		assertTrue(spinner.isEnabled());
		fill(a, "Baiyu", "1399");
		select(a, 1);
		a.getTitleBar().getRightButton().performClick();
		assertEquals("修改成功", toast());
		Patient saved = stored("42_p1");
		assertEquals("Baiyu", saved.patient_name);
		assertEquals("1399", saved.patient_phone);
		assertEquals("42_i8", saved.introducer_id);
		// A synced patient that was edited moves to is_sync 2, and update_time is refreshed.
		assertEquals(2L, saved.is_sync);
		assertFalse(saved.update_time.equals("2020-01-01 00:00:00"));
		assertTrue(a.isFinishing());

		// a patient mapped to an introducer keeps it
		DD.saveSingle(new Patient_Introducer_Map(42, 7, "42_p1", "2020-01-01", ""));
		EditPatientActivity again = open(EditPatientActivity.class, new Intent(App.mApp, EditPatientActivity.class).putExtra("pat", saved));
		assertFalse(again.findViewById(R.id.spinner_introduce).isEnabled());
	}

	@Test
	public void contactsImportAddsPatientsAndHidesKnownNumbers() {
		patient("42_p1", "Bai", "13800000001", 1, "2020-01-01 00:00:00", UID);
		// The third contact has no number and is not listed, which leaves two entries.
		ContactsProvider.serve(new Object[] {"Bai Li", "+86 138 0000 0001", 0, 1}, new Object[] {"Cao Yi", "139 0000 0002", 0, 2},
				new Object[] {"No Number", "", 0, 3});

		SelectContact a = open(SelectContact.class, null);
		ListView list = (ListView) a.findViewById(R.id.list_contact);
		assertEquals(2, list.getAdapter().getCount());
		View known = list.getAdapter().getView(0, null, list);
		// The first number is shown with its +86 prefix and spaces removed, so it matches Bai's
		// stored phone and the add button is hidden.
		assertEquals("13800000001", text(known, R.id.text_phone));
		assertEquals(View.GONE, known.findViewById(R.id.button_auth).getVisibility());

		((EditText) a.findViewById(R.id.search_edit)).setText("0002");
		assertEquals(1, list.getAdapter().getCount());
		View cao = list.getAdapter().getView(0, null, list);
		// Adding Cao stores a patient for this doctor with the cleaned number and hides the button
		// at once.
		cao.findViewById(R.id.button_auth).performClick();
		assertEquals(View.GONE, cao.findViewById(R.id.button_auth).getVisibility());
		List<Patient> added = DD.get(Patient.class, new SelectInfo().selection("patient_phone = ?").selectionArgs("13900000002"));
		assertEquals("Cao Yi", added.get(0).patient_name);
		assertEquals(UID, added.get(0).doctor_id);
	}

	@Test
	public void addByQrShowsSavedCodeAndSharesDoctorCard() throws Exception {
		// a doctor signed up and in on the server, with its profile fetched and its QR code kept by the tab screen
		TestServer.ensureStarted();
		// The doctor is signed up and logged in on the test server before the profile query runs.
		Accounts.login(Accounts.register(Accounts.newPhone(), "pw1234"), "pw1234");
		Handler ignored = new Handler(Looper.getMainLooper());
		// The query runs synchronously on this thread; the handler is only there to receive its
		// messages.
		new QueryCurrentDoctor(Long.parseLong(UserInfoCache.getInstance().getUser().getId()), App.mApp, ignored).run();
		open(MainActivity.class, null);
		// MainActivity writes the QR code file asynchronously, so the test polls until its path is
		// set.
		await(() -> UserInfoCache.getInstance().getCr_path() != null);

		// shown and laid out again: the code must outlast layout passes
		AddPatientActivity a = open(AddPatientActivity.class, null);
		// A second layout pass checks that the 240-pixel code is still set after layout.
		a.findViewById(R.id.iv_qr_image).requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		BitmapDrawable qr = (BitmapDrawable) ((android.widget.ImageView) a.findViewById(R.id.iv_qr_image)).getDrawable();
		assertEquals(240, qr.getBitmap().getWidth());
		assertTrue(new java.io.File(UserInfoCache.getInstance().getCr_path()).length() > 0);

		a.findViewById(R.id.text_share).performClick();
		android.app.Dialog share = ShadowDialog.getLatestDialog();
		// Without WeChat available, the share falls back to a toast.
		share.findViewById(R.id.linear_wx).performClick();
		assertEquals("微信分享不可用", toast());
		a.findViewById(R.id.text_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linear_sms).performClick();
		Intent sms = started(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body ends with the doctor page address carrying the logged-in user's id.
		assertTrue(sms.getStringExtra("sms_body").endsWith("DoctorDetail.aspx?doctor_id=" + UserInfoCache.getInstance().getUser().getId()));

		a.findViewById(R.id.lin_add_patient).performClick();
		assertEquals(NewPatientActivity.class.getName(), started(a).getComponent().getClassName());
		a.findViewById(R.id.lin_import).performClick();
		Intent imp = started(a);
		assertEquals(SelectContact.class.getName(), imp.getComponent().getClassName());
		// The import screen is told it was opened for patients through the "parent" extra.
		assertEquals("patient", imp.getStringExtra("parent"));
	}

	@Test
	public void addByQrWithoutDoctorProfileAsksForSyncAndCloses() {
		AddPatientActivity a = open(AddPatientActivity.class, null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// With no doctor profile cached, the screen asks the user to sync first; confirming closes
		// it.
		assertEquals("请同步数据或更新个人资料后打开", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
