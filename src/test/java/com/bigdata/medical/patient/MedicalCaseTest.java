/*
 * Robolectric tests that drive the case screens end to end: creating a case for a patient, showing
 * it, editing it and deleting it, with the patient's status and sync state checked afterwards.
 * Static helpers seed rows with fixed keys (patient 42_p1, repair doctor 42_d1, material 42_m1,
 * case 42_c1) that later helpers and tests reference, so seeding order matters. Each test opens
 * activities through open() from PatientTestBase, clicks their views, then reads rows back through
 * DD. The is_sync column is the main signal: tests expect 0 on rows never synced, 2 on a synced
 * row that was changed, and -1 on rows removed by an edit or a soft delete.
 */
package com.bigdata.medical.patient;

import static com.bigdata.medical.account.Accounts.await;
import static com.bigdata.medical.account.Accounts.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.ui.CalendarActivity;
import com.bigdata.medical.ui.ImagePagerShowActivity;
import com.bigdata.medical.ui.MedicalCaseDetail;
import com.bigdata.medical.ui.NewMedicalCase;
import com.bigdata.medical.ui.PatientDetailActivity;
import com.bigdata.medical.ui.EditPatientActivity;
import com.bigdata.medical.utils.PhotoUtils;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * J22 new medical case, J23 case detail, J24 editing a case, J25 deleting a case; the patient's
 * status follows the case times.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalCaseTest extends PatientTestBase {

	/**
	 * Stores patient 42_p1 and marks it synced, so the tests can check that a later save turns
	 * is_sync into 2 rather than leaving it at 0.
	 */
	private static Patient syncedPatient() {
		Patient p = patient("42_p1", "Bai", "1301", 0, "2020-01-01 00:00:00", UID);
		ContentValues v = new ContentValues();
		v.put("is_sync", 1);
		// The row and the returned object are both set to 1, because the activity gets the object
		// through an Intent extra while the assertions read the stored row; changing only one
		// would let them disagree.
		DD.update(Patient.class, v, "ckeyid = ?", new String[] {"42_p1"});
		p.is_sync = 1;
		return p;
	}

	/**
	 * The repair doctor keyed 42_d1 is the one storedCase points at, and the one the new-case
	 * spinner holds at position 1.
	 */
	private static RepairDoctor repairDoctor() {
		RepairDoctor rd = new RepairDoctor("Sun", "1", UID);
		rd.ckeyid = "42_d1";
		DD.saveSingle(rd);
		return rd;
	}

	/**
	 * Priced at 12.5, so a quantity of 3 gives the 37.5 expense the new-case test expects.
	 */
	private static void material() {
		Material m = new Material("Bone", 12.5, 1, UID);
		m.ckeyid = "42_m1";
		DD.saveSingle(m);
	}

	/**
	 * Case 42_c1 is saved as synced with the 1900 value as its next reserve time; the detail test
	 * checks that this value is never shown as a date.
	 */
	private static MedicalCase storedCase(String implant, String repair) {
		MedicalCase mc = new MedicalCase("Implant", "42_p1", 1, implant, "1900-01-01 00:00:00", repair, 0, UID, "42_d1");
		mc.ckeyid = "42_c1";
		mc.is_sync = 1;
		DD.saveSingle(mc);
		return mc;
	}

	/**
	 * A null SelectInfo reads the whole table, soft-deleted rows (is_sync -1) included, which lets
	 * the edit test still find removed children.
	 */
	private static <T> List<T> rows(Class<T> table) {
		return DD.get(table, null);
	}

	private NewMedicalCase newCase(Patient p) {
		return open(NewMedicalCase.class, new Intent(App.mApp, NewMedicalCase.class)
				.putExtra(NewMedicalCase.TYPE, NewMedicalCase.TYPE_NEW).putExtra(NewMedicalCase.PAT, p));
	}

	private NewMedicalCase editCase(MedicalCase mc) {
		return open(NewMedicalCase.class, new Intent(App.mApp, NewMedicalCase.class)
				.putExtra(NewMedicalCase.TYPE, NewMedicalCase.TYPE_EDIT).putExtra(NewMedicalCase.M_C, mc));
	}

	/** Picks a day at 09:30 in the TimeDialog the view opens. */
	private static void pickDate(Activity a, int viewId, int year, int month, int day) {
		// The click must open a dialog, because the next line takes whatever dialog was shown
		// last.
		a.findViewById(viewId).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month, day);
		// The time is always 09:30, whatever day is chosen.
		TimePicker t = (TimePicker) d.findViewById(R.id.time_picker);
		t.setCurrentHour(9);
		t.setCurrentMinute(30);
		// OK writes the formatted date and time back into the view that was clicked.
		d.findViewById(R.id.button_ok).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void save(com.bigdata.medical.BaseActivity a) {
		// Saving has no button of its own: the title bar's right button triggers it.
		a.getTitleBar().getRightButton().performClick();
	}

	private static void select(Spinner s, int pos) {
		s.setSelection(pos);
	}

	@Test
	public void newCaseSavesTimesDoctorPhotoRecordAndMaterial() throws Exception {
		Patient p = syncedPatient();
		repairDoctor();
		material();
		final NewMedicalCase a = newCase(p);
		// A new case's name defaults to the patient's name with a fixed suffix.
		assertEquals("Bai的病历", text(a, R.id.text_case_name));

		// DatePicker months start at zero, so month 2 is March and the view shows 2024-03-05
		// 09:30:00.
		pickDate(a, R.id.text_first_plant_time, 2024, 2, 5);
		assertEquals("2024-03-05 09:30:00", text(a, R.id.text_first_plant_time));
		a.findViewById(R.id.text_next_reserve_time).performClick();
		// The next reserve time is not picked in a dialog but in CalendarActivity, started for a
		// result with request "mc"; receiveResult hands back a "return" extra as if the calendar
		// had answered.
		ShadowActivity.IntentForResult calendar = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CalendarActivity.class.getName(), calendar.intent.getComponent().getClassName());
		assertEquals("mc", calendar.intent.getStringExtra("request"));
		shadowOf(a).receiveResult(calendar.intent, Activity.RESULT_OK, new Intent().putExtra("return", "2024-04-01 10:00:00"));
		// Position 1 is doctor 42_d1, as repair_doctor shows after the save.
		select((Spinner) a.findViewById(R.id.spinner_repairdoctor), 1);

		// a CT photo from the album through the sheet
		final AdapterView<?> cts = (AdapterView<?>) a.findViewById(R.id.h_list_ct);
		// The list starts with one item and grows to two after a photo is added, which is then
		// read at position 1; clicking position 0 opens the sheet with the album choice.
		cts.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.text_ablum).performClick();
		ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PhotoUtils.PHOTO_PICKED_WITH_DATA, album.requestCode);
		// The picked image is a real file with a few bytes, so the returned Uri points at readable
		// content.
		File picked = File.createTempFile("scan", ".jpg");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(new byte[] {1, 2, 3});
		out.close();
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The photo reaches the adapter asynchronously, so the test polls until the count is 2.
		await(() -> cts.getAdapter().getCount() == 2);
		cts.performItemClick(null, 1, 0);
		Intent pics = shadowOf(a).getNextStartedActivity();
		String photo = ((CT) cts.getAdapter().getItem(1)).ct_path;
		// The viewer gets only the photo paths, here one, and position 0 counts among photos, not
		// adapter position 1.
		assertArrayEquals(new String[] {photo}, pics.getStringArrayExtra("urls"));
		assertEquals(0, pics.getIntExtra("position", -1));

		// a blank record is ignored, a typed one is kept
		EditText record = (EditText) a.findViewById(R.id.edit_case_desc);
		// A record of spaces only adds no row; of the two clicks, only "Pain gone" leaves a child
		// in linear_datas.
		record.setText("  ");
		a.findViewById(R.id.image_add_case_desc).performClick();
		record.setText("Pain gone");
		a.findViewById(R.id.image_add_case_desc).performClick();
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.linear_datas)).getChildCount());
		Spinner mat = (Spinner) a.findViewById(R.id.spinner_material);
		select(mat, 1);
		((EditText) a.findViewById(R.id.edit_num)).setText("3");
		a.findViewById(R.id.image_add_material).performClick();

		save(a);

		assertEquals("新建的病历已保存", toast());
		assertTrue(a.isFinishing());
		// Each table holds only rows from this test, so get(0) is the row just saved.
		MedicalCase mc = rows(MedicalCase.class).get(0);
		assertEquals("Bai的病历", mc.case_name);
		assertEquals("2024-03-05 09:30:00", mc.implant_time);
		assertEquals("2024-04-01 10:00:00", mc.next_reserve_time);
		assertEquals("42_d1", mc.repair_doctor);
		// A new case stays at 0 until a sync runs.
		assertEquals(0L, mc.is_sync);
		// Photos, records and expenses all take the new case's ckeyid as their case_id.
		assertEquals(mc.ckeyid, rows(CT.class).get(0).case_id);
		MedicalRecord r = rows(MedicalRecord.class).get(0);
		assertEquals("Pain gone", r.record_content);
		assertEquals(mc.ckeyid, r.case_id);
		MedicalExpense e = rows(MedicalExpense.class).get(0);
		assertEquals(3, e.expense_num);
		// 37.5 is the quantity 3 times the material's price 12.5.
		assertEquals(37.5, e.expense_money, 0.001);
		assertEquals(mc.ckeyid, e.case_id);
		Patient after = stored("42_p1");
		// A case with an implant time moves the patient to status 2; the patient was synced (1),
		// so the change sets is_sync to 2.
		assertEquals(2, after.patient_status);
		assertEquals(2L, after.is_sync);
	}

	@Test
	public void patientStatusFollowsCaseTimes() throws Exception {
		// This patient is left unsynced, unlike syncedPatient().
		Patient p = patient("42_p1", "Bai", "1301", 0, "2020-01-01 00:00:00", UID);
		NewMedicalCase a = newCase(p);
		((EditText) a.findViewById(R.id.edit_case_desc)).setText("Pain gone");
		a.findViewById(R.id.image_add_case_desc).performClick();
		// The case is saved with no times at all, which gives status 1.
		save(a);
		assertEquals(1, stored("42_p1").patient_status);
		// an unsynced patient keeps its sync state
		assertEquals(0L, stored("42_p1").is_sync);

		// saved without times: the patient, the case and its edit show it with blank times
		PatientDetailActivity detail = open(PatientDetailActivity.class,
				new Intent(App.mApp, PatientDetailActivity.class).putExtra("p_a_t_id", "42_p1"));
		final ListView cases = (ListView) detail.findViewById(R.id.list_medical_case);
		// The case list fills asynchronously, so the test polls for its single row.
		await(() -> cases.getAdapter().getCount() == 1);
		assertEquals("", ((TextView) cases.getAdapter().getView(0, null, cases).findViewById(R.id.text_time)).getText().toString());
		cases.performItemClick(null, 0, 0);
		// The started Intent is opened as is, so the detail screen gets exactly the extras the
		// list sent.
		MedicalCaseDetail shown = open(MedicalCaseDetail.class, shadowOf(detail).getNextStartedActivity());
		// With no implant time only the label is shown, with nothing after it.
		assertEquals("种植时间：", text(shown, R.id.text_plant_time));
		assertEquals(1, ((ViewGroup) shown.findViewById(R.id.container_record)).getChildCount());
		shown.getTitleBar().getRightButton().performClick();
		NewMedicalCase blank = open(NewMedicalCase.class, shadowOf(shown).getNextStartedActivity());
		assertEquals("", text(blank, R.id.text_next_reserve_time));
		save(blank);
		assertEquals("编辑的病历已保存", toast());
		// An empty repair time is stored as the 1900 value, not as an empty string.
		assertEquals("1900-01-01 00:00:00", rows(MedicalCase.class).get(0).repair_time);

		MedicalCase mc = storedCase("1900-01-01 00:00:00", "");
		NewMedicalCase edit = editCase(mc);
		// storedCase put the 1900 value in implant_time, and the edit screen shows it as blank.
		assertEquals("", text(edit, R.id.text_first_plant_time));
		// Month 5 is June; adding a repair time moves the patient to status 3.
		pickDate(edit, R.id.text_repair_time, 2024, 5, 1);
		save(edit);
		assertEquals(3, stored("42_p1").patient_status);

		// The case is read again by key because the mc object still has the empty repair time from
		// before the save.
		NewMedicalCase clear = editCase(rows(MedicalCase.class).stream().filter(c -> c.ckeyid.equals("42_c1")).findFirst().get());
		// Clearing the repair time brings the status back to 1.
		clear.findViewById(R.id.imagebtn_delete_repair).performClick();
		save(clear);
		assertEquals(1, stored("42_p1").patient_status);
	}

	@Test
	public void newCaseWithoutNameSavesNothing() {
		Patient p = patient("42_p1", "Bai", "1301", 0, "2020-01-01 00:00:00", UID);
		NewMedicalCase a = newCase(p);
		((EditText) a.findViewById(R.id.text_case_name)).setText(" ");
		save(a);
		assertTrue(rows(MedicalCase.class).isEmpty());
		assertEquals("病历名称不能为空", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void caseDetailShowsTimesDoctorGalleryRecordsAndMaterials() {
		syncedPatient();
		repairDoctor();
		material();
		storedCase("2024-03-05 09:30:00", "2024-06-01 09:30:00");
		// Two photos for case 42_c1, in the order the viewer later receives them.
		for (String[] t : new String[][] {{"42_t1", "file:///a.jpg"}, {"42_t2", "file:///b.jpg"}}) {
			CT ct = new CT("42_p1", "42_c1", "x.jpg", t[1], null, "2024-03-05", UID);
			ct.ckeyid = t[0];
			DD.saveSingle(ct);
		}
		for (int i = 0; i < 5; i++) {
			MedicalRecord r = new MedicalRecord("42_p1", "42_c1", "note" + i, "", UID);
			r.ckeyid = "42_r" + i;
			DD.saveSingle(r);
		}
		for (int i = 0; i < 3; i++) {
			// Quantities 1, 2 and 3 at 12.5 each; the third row is the one checked later.
			MedicalExpense e = new MedicalExpense("42_p1", "42_c1", "42_m1", i + 1, 12.5, 12.5, UID);
			e.ckeyid = "42_e" + i;
			DD.saveSingle(e);
		}

		MedicalCaseDetail a = open(MedicalCaseDetail.class, new Intent(App.mApp, MedicalCaseDetail.class).putExtra("c_i_d", "42_c1"));

		assertEquals("种植时间：2024-03-05 09:30:00", text(a, R.id.text_plant_time));
		assertEquals("修复时间：2024-06-01 09:30:00", text(a, R.id.text_repair_time));
		// The stored 1900 next reserve time must not show up as a date.
		assertFalse(text(a, R.id.text_next_reserve_time).contains("1900"));
		assertEquals("Sun", text(a, R.id.text_repairdoctor));
		AdapterView<?> gallery = (AdapterView<?>) a.findViewById(R.id.gallery_ct);
		assertEquals(2, gallery.getAdapter().getCount());
		// Clicking the second photo sends every path and opens the pager at index 1.
		gallery.performItemClick(null, 1, 0);
		Intent pics = shadowOf(a).getNextStartedActivity();
		assertArrayEquals(new String[] {"file:///a.jpg", "file:///b.jpg"}, pics.getStringArrayExtra("urls"));
		ViewPager pager = (ViewPager) open(ImagePagerShowActivity.class, pics).findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		ViewGroup records = (ViewGroup) a.findViewById(R.id.container_record);
		// Records start collapsed to 2 of 5 rows and expand to 4; the button then lists all 5 in a
		// dialog, and toggling again collapses back to 2.
		assertEquals(2, records.getChildCount());
		a.findViewById(R.id.image_show_more_record).performClick();
		assertEquals(4, records.getChildCount());
		a.findViewById(R.id.button_more_record).performClick();
		ListView all = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_common);
		assertEquals(5, all.getAdapter().getCount());
		a.findViewById(R.id.image_show_more_record).performClick();
		assertEquals(2, records.getChildCount());

		ViewGroup materials = (ViewGroup) a.findViewById(R.id.container_material);
		// Materials start at 2 rows and expand to all 3; the last row shows quantity 3.
		assertEquals(2, materials.getChildCount());
		a.findViewById(R.id.image_show_more_material).performClick();
		assertEquals(3, materials.getChildCount());
		assertEquals("3", ((TextView) materials.getChildAt(2).findViewById(R.id.text_material_num)).getText().toString());

		// The title button opens the edit screen in TYPE_EDIT mode with the case as a serializable
		// extra.
		a.getTitleBar().getRightButton().performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(NewMedicalCase.TYPE_EDIT, edit.getIntExtra(NewMedicalCase.TYPE, 0));
		assertEquals("42_c1", ((MedicalCase) edit.getSerializableExtra(NewMedicalCase.M_C)).ckeyid);
	}

	@Test
	public void editingCaseMarksRemovedChildrenDeletedAndAddsNewOnesOnce() {
		syncedPatient();
		repairDoctor();
		material();
		// The case is stored as synced, so editing it should set is_sync to 2.
		MedicalCase mc = storedCase("2024-03-05 09:30:00", "");
		CT ct = new CT("42_p1", "42_c1", "x.jpg", "file:///a.jpg", null, "2024-03-05", UID);
		ct.ckeyid = "42_t1";
		DD.saveSingle(ct);
		MedicalRecord kept = new MedicalRecord("42_p1", "42_c1", "kept", "", UID);
		kept.ckeyid = "42_r1";
		DD.saveSingle(kept);
		MedicalRecord dropped = new MedicalRecord("42_p1", "42_c1", "dropped", "", UID);
		dropped.ckeyid = "42_r2";
		DD.saveSingle(dropped);
		MedicalExpense e = new MedicalExpense("42_p1", "42_c1", "42_m1", 2, 12.5, 25, UID);
		e.ckeyid = "42_e1";
		DD.saveSingle(e);

		NewMedicalCase a = editCase(mc);
		assertEquals("编辑病历", text(a, R.id.text_title));
		assertEquals("Sun", ((RepairDoctor) ((Spinner) a.findViewById(R.id.spinner_repairdoctor)).getSelectedItem()).doctor_name);
		ViewGroup recordRows = (ViewGroup) a.findViewById(R.id.container_records).findViewById(R.id.linear_datas);
		assertEquals(2, recordRows.getChildCount());
		// Row 1 holds the "dropped" record, as the assertions after the save confirm.
		recordRows.getChildAt(1).findViewById(R.id.image_delete).performClick();
		AdapterView<?> cts = (AdapterView<?>) a.findViewById(R.id.h_list_ct);
		// The single stored photo sits at adapter position 1; its delete button removes it from
		// the list.
		View photo = cts.getAdapter().getView(1, null, cts);
		photo.findViewById(R.id.image_delete).performClick();
		ViewGroup materialRows = (ViewGroup) a.findViewById(R.id.container_materials).findViewById(R.id.linear_datas);
		materialRows.getChildAt(0).findViewById(R.id.image_delete).performClick();
		((EditText) a.findViewById(R.id.edit_case_desc)).setText("new note");
		((EditText) a.findViewById(R.id.text_case_name)).setText("Renamed");
		save(a);

		assertEquals("编辑的病历已保存", toast());
		MedicalCase saved = rows(MedicalCase.class).get(0);
		assertEquals("Renamed", saved.case_name);
		assertEquals(2L, saved.is_sync);
		// Removed photos and expenses stay in their tables, marked with is_sync -1 rather than
		// deleted.
		assertEquals(-1L, rows(CT.class).get(0).is_sync);
		assertEquals(-1L, rows(MedicalExpense.class).get(0).is_sync);
		// Ordering by content gives dropped, kept, new note, which the next assertions index into.
		List<MedicalRecord> records = DD.get(MedicalRecord.class, new SelectInfo().selection("case_id = ?").selectionArgs("42_c1").orderBy("record_content"));
		assertEquals(3, records.size());
		assertEquals("dropped", records.get(0).record_content);
		assertEquals(-1L, records.get(0).is_sync);
		assertEquals("kept", records.get(1).record_content);
		// Exactly one live "kept" row shows the save did not insert existing records a second
		// time.
		assertEquals(1L, DD.get(MedicalRecord.class, new SelectInfo().selection("is_sync <> -1 and record_content = ?").selectionArgs("kept")).size());
		assertEquals("new note", records.get(2).record_content);
		// Only an implant time is set, so the status is 2.
		assertEquals(2, stored("42_p1").patient_status);
	}

	@Test
	public void caseDeletedSoftlyFromDetailButHardlyFromPatientEdit() throws Exception {
		Patient p = syncedPatient();
		// Two cases, each with one photo, one record and one expense, so the counts after each
		// delete show what was removed.
		for (String key : new String[] {"42_c1", "42_c2"}) {
			MedicalCase mc = new MedicalCase("Case " + key, "42_p1", 1, "2024-03-05 09:30:00", "", "", 0, UID, "");
			mc.ckeyid = key;
			DD.saveSingle(mc);
			CT ct = new CT("42_p1", key, "x.jpg", "file:///a.jpg", null, "2024-03-05", UID);
			ct.ckeyid = key + "t";
			DD.saveSingle(ct);
			MedicalRecord r = new MedicalRecord("42_p1", key, "note", "", UID);
			r.ckeyid = key + "r";
			DD.saveSingle(r);
			MedicalExpense e = new MedicalExpense("42_p1", key, "m", 1, 5, 5, UID);
			e.ckeyid = key + "e";
			DD.saveSingle(e);
		}
		PatientDetailActivity detail = open(PatientDetailActivity.class,
				new Intent(App.mApp, PatientDetailActivity.class).putExtra("p_a_t_id", "42_p1"));
		final ListView cases = (ListView) detail.findViewById(R.id.list_medical_case);
		await(() -> cases.getAdapter().getCount() == 2);
		// The long-click listener is called directly; confirming the dialog drops the case from
		// the list.
		cases.getOnItemLongClickListener().onItemLongClick(cases, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertEquals(1, cases.getAdapter().getCount());
		// The row stays in the table, only marked -1: a soft delete.
		assertEquals(2, rows(MedicalCase.class).size());
		assertEquals(1, DD.get(MedicalCase.class, new SelectInfo().selection("is_sync = -1")).size());

		EditPatientActivity edit = open(EditPatientActivity.class, new Intent(App.mApp, EditPatientActivity.class).putExtra("pat", p));
		final ListView list = (ListView) edit.findViewById(R.id.list_data);
		// The edit screen still lists both cases, the soft-deleted one included, once its adapter
		// is set.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Deleting from the patient edit screen removes the case and its children from all four
		// tables, leaving one row in each.
		list.getAdapter().getView(0, null, list).findViewById(R.id.image_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		for (Class<?> table : new Class<?>[] {MedicalCase.class, CT.class, MedicalRecord.class, MedicalExpense.class}) {
			assertEquals(table.getSimpleName(), 1, DD.get(table, null).size());
		}
	}
}
