/*
 * Runs Robolectric tests of the repair-doctor screens against local data only. Each test signs in
 * the fixed user UID through Screens, seeds RepairDoctor, Patient and MedicalCase rows with the
 * static builders below, starts a screen, and drives it with Screens' taps. It then checks views,
 * started intents and stored rows. signIn must run before any screen starts, because the screens
 * and the seeded rows both key on UID. tearDown destroys every screen so that none outlives its
 * test.
 */
package com.bigdata.medical.introducer;

import static com.bigdata.medical.account.Accounts.confirm;
import static com.bigdata.medical.account.Accounts.toast;
import static com.bigdata.medical.account.Accounts.type;
import static com.bigdata.medical.introducer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.ui.NewRepairDoctorActivity;
import com.bigdata.medical.ui.PatientDetailActivity;
import com.bigdata.medical.ui.RepairDocDetailActivity;
import com.bigdata.medical.ui.RepairDoctorDetail;
import com.bigdata.medical.ui.RepairDoctorListActivity;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs J42-J44: repair doctors listed, added, shown and edited. */
@RunWith(RobolectricTestRunner.class)
public class RepairDoctorTest {

	@Before
	public void setUp() throws Exception {
		// signIn only writes the user to preferences and does not start TestServer, so nothing
		// here reaches a server.
		signIn();
	}

	@After
	public void tearDown() {
		// Only screens started through Screens.start are destroyed here.
		closeAll();
	}

	/**
	 * The caller chooses ckeyid so that later lookups such as stored("r1"), and the repair-doctor
	 * key on a case, can name this doctor.
	 */
	static RepairDoctor doctor(String ck, String name, String phone) {
		RepairDoctor d = new RepairDoctor(name, phone, UID);
		d.ckeyid = ck;
		DD.saveSingle(d);
		return d;
	}

	/** A patient of the given doctor whose case was sent to the repair doctor. */
	static void patientRepairedBy(String ck, String doctor, String repairDoctor) {
		// The phone is "137" followed by the key, for example "137p1" for ck "p1". The doctor
		// argument decides which doctor's patient this is, and the counting test relies on that.
		Patient p = new Patient("P " + ck, "137" + ck, "", doctor);
		p.ckeyid = ck;
		DD.saveSingle(p);
		// The patient key, the doctor and the repair-doctor key all go to MedicalCase. The case's
		// own ckeyid is "c" plus the patient key, for example "cp1", so it never equals the
		// patient's key.
		MedicalCase c = new MedicalCase("case", ck, 1, "", "", "", 0, doctor, repairDoctor);
		c.ckeyid = "c" + ck;
		DD.saveSingle(c);
	}

	static RepairDoctor stored(String ck) {
		// Fails the test when no row has the given ckeyid, because there is nothing at index 0.
		return DD.get(RepairDoctor.class, new SelectInfo().selection("ckeyid = ?").selectionArgs(ck)).get(0);
	}

	@Test
	public void j42ListFiltersOpensDeletesAndAdds() {
		// Both doctors exist before the list screen starts, so its first load shows two rows.
		doctor("r1", "Lin", "13800000001");
		doctor("r2", "Wang", "13800000002");
		RepairDoctorListActivity s = start(RepairDoctorListActivity.class, null);
		ListView list = (ListView) s.findViewById(R.id.repairdoctor_list_view);
		assertEquals(2, list.getAdapter().getCount());
		// " WA " has surrounding spaces and the wrong case, yet it keeps only Wang. The filter
		// therefore trims the query and ignores case.
		type(s, R.id.search_edit, " WA ");
		assertEquals(1, list.getAdapter().getCount());
		// After filtering, the order column restarts at "1" for the first visible row, even though
		// Wang was the second doctor stored.
		assertEquals("1", text(row(list, 0), R.id.order));
		assertEquals("13800000002", text(row(list, 0), R.id.phone));
		tapRow(list, 0);
		// The tap must pass the whole RepairDoctor as the "repair_doctor" extra. Its ckeyid "r2"
		// shows that the filtered row was opened, not the first stored doctor.
		Intent detail = next(s);
		assertEquals(RepairDocDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("r2", ((RepairDoctor) detail.getSerializableExtra("repair_doctor")).ckeyid);

		// A long press asks before deleting. Only after confirm() is the filtered list empty.
		pressRow(list, 0);
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		// Only Wang is removed; Lin stays stored even though the filter hides it.
		assertEquals(1, DD.get(RepairDoctor.class, null).size());
		tapRight(s);
		assertEquals(NewRepairDoctorActivity.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void j43NewRepairDoctorIsSaved() {
		// The phone is typed with spaces, and the stored value below has none, so the screen trims
		// it before saving.
		NewRepairDoctorActivity s = start(NewRepairDoctorActivity.class, null);
		type(s, R.id.new_repairdoctor_name, "Lin");
		type(s, R.id.new_repairdoctor_phone, " 13800000001 ");
		tapRight(s);
		assertEquals("创建成功", toast());
		assertTrue(s.isFinishing());
		RepairDoctor d = DD.get(RepairDoctor.class, null).get(0);
		assertEquals("Lin", d.doctor_name);
		assertEquals("13800000001", d.doctor_phone);
		// The new doctor is owned by the signed-in UID.
		assertEquals(UID, d.doctor_id);
	}

	@Test
	public void j44DetailListsPatientsAndEditSavesForSync() {
		RepairDoctor d = doctor("r1", "Lin", "13800000001");
		// is_sync is set to 1 and written back, so the edit below can be seen to move it to 2.
		d.is_sync = 1;
		DD.update(RepairDoctor.class, DD.getContentValuesByEntity(d, false), "ckeyid = ?", new String[]{"r1"});
		patientRepairedBy("p1", UID, "r1");
		// The detail screen takes its doctor from the same "repair_doctor" extra that the list
		// screen sends.
		RepairDocDetailActivity s = start(RepairDocDetailActivity.class, new Intent().putExtra("repair_doctor", d));
		assertEquals("13800000001", ((TextView) s.findViewById(R.id.repairdoc_detail_number)).getText().toString());
		ListView list = (ListView) s.findViewById(R.id.repairdoc_detail_list_view);
		// One patient is listed: the one whose case names r1.
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, 0);
		Intent patient = next(s);
		assertEquals(PatientDetailActivity.class.getName(), patient.getComponent().getClassName());

		tapRight(s);
		// follow checks that the right button asked for RepairDoctorDetail, then starts it with
		// that intent.
		RepairDoctorDetail edit = follow(s, RepairDoctorDetail.class);
		assertEquals("Lin", ((TextView) edit.findViewById(R.id.text_name)).getText().toString());
		// The first right tap only switches the editor into edit mode, which the title shows. The
		// second tap saves.
		tapRight(edit);
		assertEquals("编辑修复医生", edit.getTitleBar().getTileText());
		type(edit, R.id.edit_name, "Lin Feng");
		type(edit, R.id.edit_phone, "13800000009");
		tapRight(edit);
		assertEquals("修改成功", toast());
		assertEquals("Lin Feng", ((TextView) edit.findViewById(R.id.text_name)).getText().toString());
		RepairDoctor after = stored("r1");
		assertEquals("Lin Feng", after.doctor_name);
		assertEquals("13800000009", after.doctor_phone);
		// Saving moves is_sync from 1 to 2 as well as storing the new name and phone.
		assertEquals(2, after.is_sync);
	}

	@Test
	public void patientsAreCountedPerRepairDoctorOfThisDoctorOnly() {
		doctor("r1", "Lin", "13800000001");
		doctor("r2", "Wang", "13800000002");
		// Lin has two patients of UID and one of doctor "43". Only UID's two are counted, so Lin
		// shows "2人" and Wang "0人".
		patientRepairedBy("p1", UID, "r1");
		patientRepairedBy("p2", UID, "r1");
		patientRepairedBy("p3", "43", "r1");
		RepairDoctorListActivity s = start(RepairDoctorListActivity.class, null);
		ListView list = (ListView) s.findViewById(R.id.repairdoctor_list_view);
		assertEquals("Lin", text(row(list, 0), R.id.name));
		assertEquals("2人", text(row(list, 0), R.id.number));
		// A doctor without patients shows "0人" rather than a blank count.
		assertEquals("0人", text(row(list, 1), R.id.number));
	}

	@Test
	public void emptyNameOrPhoneIsRefused() {
		NewRepairDoctorActivity add = start(NewRepairDoctorActivity.class, null);
		// Only the phone is filled, so the name check fails first.
		type(add, R.id.new_repairdoctor_phone, "13800000001");
		tapRight(add);
		assertEquals("姓名不能为空", error(add, R.id.new_repairdoctor_name));
		type(add, R.id.new_repairdoctor_name, "Lin");
		// A lone space counts as an empty phone.
		type(add, R.id.new_repairdoctor_phone, " ");
		tapRight(add);
		assertEquals("电话不能为空", error(add, R.id.new_repairdoctor_phone));
		// Neither refusal finishes the screen or stores a doctor.
		assertFalse(add.isFinishing());
		assertEquals(0, DD.get(RepairDoctor.class, null).size());

		doctor("r1", "Lin", "13800000001");
		// The add screen is the context for open, so follow reads the next started intent from it.
		RepairDoctorDetail.open(add, "r1");
		RepairDoctorDetail edit = follow(add, RepairDoctorDetail.class);
		// Edit mode comes first. Note that the editor's empty-name message differs from the add
		// screen's.
		tapRight(edit);
		type(edit, R.id.edit_name, "");
		tapRight(edit);
		assertEquals("名称不能为空", error(edit, R.id.edit_name));
		type(edit, R.id.edit_name, "Lin Feng");
		type(edit, R.id.edit_phone, "");
		tapRight(edit);
		assertEquals("电话不能为空", error(edit, R.id.edit_phone));
		// Refused edits leave the stored name unchanged.
		assertEquals("Lin", stored("r1").doctor_name);
	}
}
