/*
 * Robolectric tests of the DD ORM against the app's table list, run with a plain Application in
 * place of the app's own. Each test calls init, which builds a DBConfig from R.array.hans_tables,
 * a schema version and the name medical.db; the tests then use DD's static save, get, update,
 * delete and rawQuery, with SelectInfo carrying the where clause, its arguments and the order. The
 * last test writes a version-19 medical.db before init to drive the upgrade path.
 */
package com.veltatix.mydb;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.veltatix.mydb.in.DBConfig;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;
import com.veltatix.mydb.model.TableInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ORM over the app's own table list (R.array.hans_tables) and entities, opened as App.initDB does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DDTest {

	/**
	 * Same configuration for every test; the version decides whether an existing medical.db of a
	 * lower version is upgraded, as the last test shows.
	 */
	private static void init(int version) {
		Application app = RuntimeEnvironment.getApplication();
		DD.init(new DBConfig(app, app.getResources().getStringArray(R.array.hans_tables), version, "medical.db"));
	}

	private static Patient patient(String id, String name, String doctor) {
		Patient p = new Patient();
		p.ckeyid = id;
		p.patient_name = name;
		p.doctor_id = doctor;
		return p;
	}

	private static Calendar calendar(String id, String doctor, String time) {
		Calendar c = new Calendar();
		c.ckeyid = id;
		c.doctor_id = doctor;
		c.reserve_time = time;
		return c;
	}

	@Test
	public void createsEveryConfiguredTable() throws Exception {
		init(20);
		for (String name : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.hans_tables)) {
			// Each resource entry is a fully qualified entity class name; TableInfo maps it to the
			// table name, which sqlite_master must list exactly once.
			String table = TableInfo.get(Class.forName(name)).getTableName();
			Cursor c = DD.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{table});
			c.moveToNext();
			assertEquals(table, 1, c.getInt(0));
			c.close();
		}
	}

	@Test
	public void savesQueriesUpdatesAndDeletes() {
		init(20);
		assertTrue(DD.saveSingle(patient("p1", "Wang", "7")) > 0);
		assertTrue(DD.saveSingle(patient("p2", "Li", "7")) > 0);
		DD.saveSingle(patient("p3", "Zhao", "8"));
		// ckeyid is the key, so saving p1 again returns a negative value instead of throwing.
		assertTrue("duplicate key must fail", DD.saveSingle(patient("p1", "X", "7")) < 0);

		// The clause hides soft-deleted rows (is_sync -1); ordering by Patient.C_NAME puts Li
		// before Wang, so index 1 is p1.
		List<Patient> mine = DD.get(Patient.class, new SelectInfo().selection("doctor_id = ? and is_sync <> -1")
				.selectionArgs("7").orderBy(Patient.C_NAME));
		assertEquals(2, mine.size());
		assertEquals("Li", mine.get(0).patient_name);
		assertEquals("p1", mine.get(1).ckeyid);

		Patient p = (Patient) mine.get(0).clone();
		p.patient_phone = "139";
		p.is_sync = 2;
		// update returns the number of rows changed: 1, for the single p2 row.
		assertEquals(1, DD.update(Patient.class, DD.getContentValuesByEntity(p, false), "ckeyid = ?", new String[]{"p2"}));
		Patient back = DD.get(Patient.class, new SelectInfo().selection("ckeyid = ?").selectionArgs("p2")).get(0);
		assertEquals("139", back.patient_phone);
		assertEquals(2, back.is_sync);

		// p1 and p2 belong to doctor 7, so 2 rows go and only p3 is left.
		assertEquals(2, DD.delete(Patient.class, new SelectInfo().selection("doctor_id = ?").selectionArgs("7")));
		assertEquals(1, DD.get(Patient.class, null).size());
	}

	@Test
	public void selectionWithItsOwnOrderByPassesThrough() {
		init(20);
		DD.saveSingle(calendar("c1", "7", "2024-05-02 15:00:00"));
		DD.saveSingle(calendar("c2", "7", "2024-05-02 09:30:00"));
		DD.saveSingle(calendar("c3", "7", "2024-05-03 08:00:00"));
		// the form of Laoye.getCalendar
		List<Calendar> day = DD.get(Calendar.class, new SelectInfo().selection(Calendar.C_DOC_ID + " = ? AND date("
				+ Calendar.C_START + ") = date('2024-05-02') and is_sync <> -1 order by  time(" + Calendar.C_START + ")")
				.selectionArgs("7"));
		// Only c1 and c2 fall on 2024-05-02, and the order by written inside the selection puts c2
		// (09:30) before c1 (15:00), so DD must pass that clause through unchanged.
		assertEquals(2, day.size());
		assertEquals("c2", day.get(0).ckeyid);
		ContentValues cv = new ContentValues();
		cv.put(Calendar.C_Reminded, 1L);
		// Marking c2 reminded leaves c1 as the only row of that day still at 0, which the count of
		// 1 checks.
		DD.update(Calendar.class, cv, "ckeyid=?", new String[]{"c2"});
		assertEquals(1, DD.get(Calendar.class, new SelectInfo().selection(Calendar.C_Reminded + "=0 and "
				+ Calendar.C_DOC_ID + " = ? and date(" + Calendar.C_START + ") = '2024-05-02'").selectionArgs("7")).size());
	}

	@Test
	public void rawJoinMapsKnownColumnsAndKeepsOthers() {
		init(20);
		Patient p = patient("p1", "Wang", "7");
		p.introducer_id = "i1";
		DD.saveSingle(p);
		Doctor d = new Doctor();
		d.doctor_id = 7;
		d.doctor_age = 40;
		d.user_id = "";
		DD.saveSingle(d);
		Cursor c = DD.rawQuery("select a.*, b.doctor_name as intr_name, b.doctor_age from patient a left join doctor b"
				+ " on a.doctor_id = b.doctor_id where a.ckeyid = ?", new String[]{"p1"});
		assertTrue(c.moveToNext());
		// Fills the Patient from the joined row; the extra columns stay readable from the cursor
		// itself, as doctor_age below shows.
		Patient q = DD.getEntityByCursor(c, Patient.class);
		assertEquals("Wang", q.patient_name);
		assertEquals("i1", q.introducer_id);
		assertEquals(40, c.getInt(c.getColumnIndex("doctor_age")));
		c.close();
		// user_id was saved as the empty string, so user_id='' finds the row, and doctor_age comes
		// back as the boxed Integer 40.
		Doctor back = DD.get(Doctor.class, new SelectInfo().selection("doctor_id = ? AND user_id=''").selectionArgs("7")).get(0);
		assertEquals(Integer.valueOf(40), back.doctor_age);
	}

	@Test
	public void numericKeyLeftAtZeroIsAssigned() {
		init(20);
		// With keyid left at zero, saveSingle returns the id the database assigns; the two saves
		// get different ids and the second matches the stored keyid.
		long a = DD.saveSingle(new Patient_Introducer_Map(7, 3, "p1", "2024-01-01 10:00:00", null));
		long b = DD.saveSingle(new Patient_Introducer_Map(7, 3, "p2", "2024-01-01 10:00:00", null));
		assertTrue(a > 0 && b > 0);
		assertNotEquals(a, b);
		assertEquals(b, DD.get(Patient_Introducer_Map.class, new SelectInfo().selection("patient_id = ?").selectionArgs("p2")).get(0).keyid);
	}

	@Test
	public void upgradeRunsTheEntitiesHooks() {
		Application app = RuntimeEnvironment.getApplication();
		// Writes medical.db directly, with a doctor_info table and user version 19, so init finds
		// a schema older than 20 and runs the upgrade.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("medical.db"), null);
		old.execSQL("create table doctor_info (ckeyid text primary key, patient_name text)");
		old.execSQL("insert into doctor_info values ('k1', 'Wang')");
		old.setVersion(19);
		old.close();
		init(20);
		// HTTPInPatient.onUpgrade: renames doctor_info (old < 21) and adds doctor_info_ckeyid (old < 29)
		Cursor c = DD.rawQuery("select patient_name, doctor_info_ckeyid from httpinpatient", null);
		assertTrue(c.moveToNext());
		assertEquals("Wang", c.getString(0));
		c.close();
	}
}
