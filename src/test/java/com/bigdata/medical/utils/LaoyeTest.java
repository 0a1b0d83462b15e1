/*
 * Robolectric tests of Laoye and Utils over the local database: record keys, soft delete, the
 * stored sync time and patient transfer. signIn stores user 42 with a token before each test, and
 * signOut empties the cached user afterwards so the next test starts signed out.
 */
package com.bigdata.medical.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bigdata.medical.App;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.db.SyncTime;
import com.bigdata.medical.db.User;
import com.veltatix.mydb.in.DD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The local-data rules the jobs rest on: record keys, soft delete, sync time, transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class LaoyeTest {

	@Before
	public void signIn() throws Exception {
		User user = new User("42");
		user.setAccessToken("t");
		SharePreferencesOperator.GetInstance().updateUserInfo(App.mApp, user);
	}

	@After
	public void signOut() {
		UserInfoCache.getInstance().user = null;
	}

	@Test
	public void ckeyidIsUserIdAndTimeOfCreation() throws Exception {
		String key = Utils.CreateCKeyId();
		// The key is the user id, an underscore and 17 digits, e.g. 42_20240502153000123, so
		// substring(3) skips exactly "42_".
		assertTrue(key, key.matches("42_\\d{17}"));
		// Parsing with yyyyMMddHHmmssSSS proves the digits are a date, and the 5-second window
		// proves it is the creation time.
		long made = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(key.substring(3)).getTime();
		assertTrue(Math.abs(new Date().getTime() - made) < 5000);
	}

	@Test
	public void forntDeleteHidesRowButKeepsItForSync() {
		Material m = new Material("bone", 12.5, 1, "42");
		Laoye.savaMaterial(m);
		assertEquals(1, Laoye.getAllMaterial().size());

		Laoye.FrontDelete(Material.class, m.ckeyid);

		assertEquals(0, Laoye.getAllMaterial().size());
		List<?> pending = Laoye.getNeedSync(Material.class);
		assertEquals(1, pending.size());
		// is_sync -1 marks a row deleted on the device: getAllMaterial skips it while getNeedSync
		// still returns it for upload.
		assertEquals(-1L, ((Material) pending.get(0)).is_sync);
	}

	@Test
	public void syncTimeStartsEarlyAndKeepsOneRowPerDoctor() {
		// With no SyncTime row stored yet, GetSyncTime answers this fixed early date.
		assertEquals("2010-01-01 00:00:00", Laoye.GetSyncTime());

		Laoye.UpdateSyncTime();
		Laoye.UpdateSyncTime();

		// Two updates leave one row, so UpdateSyncTime overwrites the doctor's row rather than
		// adding one.
		assertEquals(1, DD.get(SyncTime.class, null).size());
		Date stored = Utils.getDateByString(Laoye.GetSyncTime());
		assertTrue(Math.abs(new Date().getTime() - stored.getTime()) < 5000);
	}

	@Test
	public void transferMovesPatientAndMarksItForUpload() {
		Patient p = new Patient("Li", "139", "", "42");
		p.is_sync = 1;
		DD.saveSingle(p);

		Laoye.TransferPatient(p, 77);

		Patient moved = DD.get(Patient.class, null).get(0);
		assertEquals("77", moved.doctor_id);
		// The row was saved with is_sync 1; the transfer sets it to 2 so it is picked up for
		// upload.
		assertEquals(2L, moved.is_sync);
		assertEquals("42", moved.introducer_id);
		assertTrue(Laoye.isTransfered(moved));
		assertEquals(77L, DD.get(Patient_Introducer_Map.class, null).get(0).doctor_id);
		// the patient is no longer this doctor's
		assertNull(Laoye.getPatientByid(p.ckeyid));
	}
}
