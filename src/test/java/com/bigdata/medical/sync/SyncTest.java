/*
 * Runs the manual and background sync against a test server and checks what reaches a second
 * install of the same doctor. Each test signs up a new doctor, then switches between local
 * databases with install to play two phones in one process. Files on disk stay shared between the
 * two, which is why downloaded files are deleted before being checked. A manual sync is started
 * from a screen, and awaitMessage pumps the main looper until the closing dialog appears and
 * returns its text. pending counts rows still queued for upload, and the stored sync time shows
 * whether a download ran.
 */
package com.bigdata.medical.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.AddDoctorObject;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.ConsultationNote;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalCourse;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.db.User;
import com.bigdata.medical.service.GetSyncDataService;
import com.bigdata.medical.service.PostSyncDataService;
import com.bigdata.medical.ui.CaseCalendar;
import com.bigdata.medical.ui.HomeActivity;
import com.bigdata.medical.ui.LoginActivity;
import com.bigdata.medical.ui.MainPatientActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.RecordVoice;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.SyncUtils;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.veltatix.mydb.in.DBConfig;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The sync with the server (J60, J61): rows made on one install reach a second install of the same
 * doctor, deletes follow them, an idle sync says so, and the sync time is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * The closing messages: DONE when at least one sync step had rows, NOTHING when none did.
	 */
	static final String DONE = "同步已完成", NOTHING = "目前不存在需要同步的数据";
	/**
	 * The account returned on sign-up; later installs log in with it, and it is expected back as
	 * the doctor's own name.
	 */
	String name;
	/**
	 * Replaced on every logIn, so its id belongs to the doctor who logged in last.
	 */
	User user;

	@Before
	public void setUp() throws Exception {
		// The server is shared across tests, so each test registers a fresh doctor to keep its
		// data apart.
		TestServer.ensureStarted();
		name = signUp();
		install("medical.db");
	}

	/** Registers a new doctor with the SMS code the server sent, and logs in as him. */
	String signUp() throws Exception {
		String who = Accounts.register(Accounts.newPhone(), "pw1234");
		logIn(who);
		return who;
	}

	/** What LoginActivity does on success. */
	void logIn(String who) throws Exception {
		user = Accounts.store(who, "pw1234");
	}

	/** Switches to the phone whose database is db (new: empty); a new process starts without the id lists. */
	static void install(String db) {
		// The table list comes from resources; after this call every DD call works on the named
		// file.
		DD.init(new DBConfig(App.mApp, App.mApp.getResources().getStringArray(R.array.hans_tables), 20, db));
		// The id lists are static, so without clearing them the ids gathered on one install would
		// carry into the other.
		SyncUtils.patient_id.clear();
		SyncUtils.case_id.clear();
	}

	/** Runs the sync from the side panel of the home screen and answers the closing message. */
	static String syncFromPanel() throws Exception {
		// Builds a new home screen each time; its right button opens the side panel that holds the
		// sync item.
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.right_button).performClick();
		home.findViewById(R.id.sync).performClick();
		return awaitMessage();
	}

	/** Waits for the closing dialog of a manual sync, closes it and answers its text. */
	static String awaitMessage() throws Exception {
		// Polls for up to a minute, idling the main looper on each pass so that results the sync
		// posts get handled.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			Dialog d = ShadowDialog.getLatestDialog();
			// A ProgressDialog is also an AlertDialog, so it is skipped here. Requiring isShowing
			// skips an earlier closing dialog that this method already dismissed.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				String text = shadowOf((AlertDialog) d).getMessage().toString();
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				return text;
			}
		}
		fail("sync did not end");
		return null;
	}

	static <T> List<T> rows(Class<T> c) {
		return DD.get(c, null);
	}

	static <T> T row(Class<T> c, String ckeyid) {
		List<T> l = DD.get(c, new SelectInfo().selection("ckeyid = ?").selectionArgs(ckeyid));
		// Returns the first match, or null when there is none.
		return l.isEmpty() ? null : l.get(0);
	}

	static long pending(Class<?> c) {
		// Counts the rows Laoye reports as waiting to be sent.
		return Laoye.getNeedSync(c).size();
	}

	/** A patient with a case, an implant photo, an expense and a record, saved as the screens do. */
	MedicalCase patientWithCase() throws Exception {
		// Builds one row in every SYNCED table, each owned by the current doctor.
		String uid = user.getId();
		Introducer intr = new Introducer("Li", "13800000001", 3, uid);
		new Laoye().savaIntroducer(intr);
		// The patient refers to the introducer by its ckeyid.
		Patient p = new Patient("Zhang", "13800000002", intr.ckeyid, uid);
		DD.saveSingle(p);
		MedicalCase mc = new MedicalCase("implant", p.ckeyid, 1, "2024-05-01", "", "", new Date().getTime(), uid, "");
		DD.saveSingle(mc);
		// A 64 by 48 solid red JPEG is written to the app's files and referred to by the CT row.
		// The second install decodes the download and checks its width and redness.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File f = new File(App.mApp.getFilesDir(), "ct_" + uid + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		DD.saveSingle(new CT(p.ckeyid, mc.ckeyid, Utils.getImageNameByFile(f.getPath()), Utils.getImageUriByFile(f.getPath()), null,
				Utils.formatLongDateTime(new Date()), uid));
		Material m = new Material("bone", 1200, 2, uid);
		DD.saveSingle(m);
		// Quantity 2 at the material's price of 1200 makes a total of 2400.
		DD.saveSingle(new MedicalExpense(p.ckeyid, mc.ckeyid, m.ckeyid, 2, 1200, 2400, uid));
		DD.saveSingle(new MedicalRecord(p.ckeyid, mc.ckeyid, "implant placed", Utils.formatLongDateTime(new Date()), uid));
		DD.saveSingle(new RepairDoctor("Wu", "13800000003", uid));
		DD.saveSingle(new Calendar(p.ckeyid, "复查", "", Utils.formatLongDate(new Date()), "2030-01-02 09:00:00", uid, 0L));
		return mc;
	}

	/**
	 * The nine tables patientWithCase fills; after a full sync each must hold one row and none may
	 * be pending.
	 */
	static final Class<?>[] SYNCED = {Patient.class, Introducer.class, MedicalCase.class, CT.class, Material.class,
			MedicalExpense.class, MedicalRecord.class, RepairDoctor.class, Calendar.class};

	@Test
	public void fullSyncCarriesEveryTableToASecondInstall() throws Exception {
		MedicalCase mc = patientWithCase();
		// Only the CT row is checked as pending before the sync; after it, nothing may be pending
		// in any table.
		assertEquals(1, pending(CT.class));
		// a case kept without a repair time (NULL) is sent without it and comes back unset
		ContentValues noTime = new ContentValues();
		noTime.putNull(MedicalCase.C_REPAIR_TIME);
		DD.update(MedicalCase.class, noTime, "ckeyid = ?", new String[] {mc.ckeyid});

		assertEquals(DONE, syncFromPanel());
		assertEquals("1900-01-01 00:00:00", row(MedicalCase.class, mc.ckeyid).repair_time);
		for (Class<?> c : SYNCED) {
			assertEquals(c.getSimpleName(), 0, pending(c));
		}
		ProgressDialog progress = null;
		// The last progress dialog shown belongs to the appointments step, and it must be closed
		// by the time the closing message appears.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
		}
		assertEquals("获取预约", shadowOf(progress).getTitle());
		assertFalse(progress.isShowing());
		String stored = Laoye.GetSyncTime();
		// The stored sync time uses this pattern and must lie within a minute of now.
		assertTrue(Math.abs(new Date().getTime() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stored).getTime()) < 60000);

		install("second.db");
		logIn(name);
		// On the second install the sync starts from the patient list's left button instead of the
		// panel.
		Activity list = Robolectric.buildActivity(MainPatientActivity.class).setup().get();
		list.findViewById(R.id.left_button).performClick();
		assertEquals(DONE, awaitMessage());

		for (Class<?> c : SYNCED) {
			assertEquals(c.getSimpleName(), 1, rows(c).size());
			assertEquals(c.getSimpleName(), 0, pending(c));
		}
		assertEquals("implant", row(MedicalCase.class, mc.ckeyid).case_name);
		assertEquals("Zhang", row(Patient.class, mc.patient_id).patient_name);
		CT ct = rows(CT.class).get(0);
		assertEquals(mc.ckeyid, ct.case_id);
		// ct_path is a file URI, so dropping the scheme gives the path of the downloaded copy. The
		// thresholds of red above 200 and green below 60 allow for JPEG loss.
		Bitmap photo = BitmapFactory.decodeFile(ct.ct_path.replace("file://", ""));
		assertEquals(64, photo.getWidth());
		assertTrue(Color.red(photo.getPixel(10, 10)) > 200 && Color.green(photo.getPixel(10, 10)) < 60);
		// The doctor's own record is the row with its id and an empty user_id; friends carry the
		// owner's id there instead.
		List<Doctor> own = DD.get(Doctor.class, new SelectInfo().selection("doctor_id = ? AND user_id=''").selectionArgs(user.getId()));
		assertEquals(name, own.get(0).doctor_name);
		// The sync time has moved off the value it holds before any download.
		assertNotEquals("2010-01-01 00:00:00", Laoye.GetSyncTime());
	}

	@Test
	public void deletesReachTheServerAndStayOffTheSecondInstall() throws Exception {
		MedicalCase mc = patientWithCase();
		assertEquals(DONE, syncFromPanel());
		// FrontDelete leaves the rows in place, marked for upload, which is why a record is
		// pending again.
		Laoye.FrontDelete(MedicalRecord.class, rows(MedicalRecord.class).get(0).ckeyid);
		Laoye.FrontDelete(RepairDoctor.class, rows(RepairDoctor.class).get(0).ckeyid);
		assertEquals(1, pending(MedicalRecord.class));

		assertEquals(DONE, syncFromPanel());
		// a delete the server took is removed from the phone for good
		assertEquals(0, rows(MedicalRecord.class).size());
		assertEquals(0, rows(RepairDoctor.class).size());

		install("second.db");
		logIn(name);
		assertEquals(DONE, syncFromPanel());
		// The second install gets neither deleted row, while the case and expense still arrive.
		assertEquals(0, rows(MedicalRecord.class).size());
		assertEquals(0, rows(RepairDoctor.class).size());
		assertNotNull(row(MedicalCase.class, mc.ckeyid));
		assertEquals(1, rows(MedicalExpense.class).size());
	}

	@Test
	public void idleSyncSaysThereIsNothingAndKeepsTheSyncTime() throws Exception {
		Thread.sleep(1100);
		// the first sync fetches the doctor's own record
		assertEquals(DONE, syncFromPanel());
		String first = Laoye.GetSyncTime();
		// The doctor's own record is the only row the first sync brings.
		assertEquals(1, DD.get(Doctor.class, null).size());
		// The stored time has second resolution, so after waiting over a second any rewritten time
		// would differ from first.
		Thread.sleep(1100);

		assertEquals(NOTHING, syncFromPanel());
		assertEquals(first, Laoye.GetSyncTime());
	}

	@Test
	public void syncWhileLoggedOutOpensLogin() throws Exception {
		// With the login flag off, the list's sync button opens the login screen instead of
		// syncing.
		SharePreferencesOperator.GetInstance().updateLoginFlag(App.mApp, false);
		Activity list = Robolectric.buildActivity(MainPatientActivity.class).setup().get();
		list.findViewById(R.id.left_button).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void uploadTheServerRefusesStaysPending() throws Exception {
		DD.saveSingle(new Patient("Zhao", "13800000004", "", user.getId()));
		// The changed token is stored, so the sync uses it and the server refuses the upload.
		user.setAccessToken("expired");
		SharePreferencesOperator.GetInstance().updateUserInfo(App.mApp, user);

		// a step with rows to send counts as work done, whatever the server answered
		assertEquals(DONE, syncFromPanel());
		// The refused patient stays pending, yet the sync time still moves off its initial value.
		assertEquals(1, pending(Patient.class));
		assertNotEquals("2010-01-01 00:00:00", Laoye.GetSyncTime());
	}

	@Test
	public void backgroundSyncUploadsAndOnlyTheGetServiceDownloads() throws Exception {
		final MedicalCase mc = patientWithCase();
		// An array, so the anonymous handler can record the last message code it got; the test
		// waits for code 1 from the background upload.
		final int[] reported = {0};
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				reported[0] = msg.what;
			}
		};
		// The handler form uploads patients, cases, CT rows, materials and records.
		new SyncUtils(handler, App.mApp).SyncRunPostBackground();
		Accounts.await(() -> reported[0] == 1);
		for (Class<?> c : new Class<?>[] {Patient.class, MedicalCase.class, CT.class, Material.class, MedicalRecord.class}) {
			assertEquals(c.getSimpleName(), 0, pending(c));
		}
		// the handler form leaves out repair doctors and appointments
		assertEquals(1, pending(Calendar.class));

		// an edit as EditPatientActivity saves it
		ContentValues cv = new ContentValues();
		cv.put("patient_name", "Zhang San");
		// is_sync 2 marks an edited row that is waiting to be sent again.
		cv.put("is_sync", 2);
		DD.update(Patient.class, cv, "ckeyid = ?", new String[] {mc.patient_id});
		// The post service sends the edit and the appointment that the handler form left behind.
		Robolectric.buildService(PostSyncDataService.class).create().startCommand(0, 1);
		Accounts.await(() -> pending(Patient.class) == 0 && pending(Calendar.class) == 0);
		// Uploading alone leaves the sync time at its initial value.
		assertEquals("2010-01-01 00:00:00", Laoye.GetSyncTime());

		install("second.db");
		logIn(name);
		Robolectric.buildService(GetSyncDataService.class).create().startCommand(0, 1);
		// The get service is taken as finished once the sync time leaves its initial value.
		Accounts.await(() -> !Laoye.GetSyncTime().startsWith("2010"));
		// The edited name, not the first one, reaches the second install.
		assertEquals("Zhang San", row(Patient.class, mc.patient_id).patient_name);
		for (Class<?> c : SYNCED) {
			assertEquals(c.getSimpleName(), 1, rows(c).size());
		}
	}

	@Test
	public void coursesAndConsultationsWithVoiceReachTheSecondInstallAndDeletesFollow() throws Exception {
		String uid = user.getId();
		Patient p = new Patient("Qian", "13800000005", "", uid);
		DD.saveSingle(p);
		// Courses and consultation notes track sending in data_flag instead of is_sync: 1 means
		// sent and -1 marks a delete.
		MedicalCourse course = new MedicalCourse(p.ckeyid, "", "0", "implant placed", Integer.parseInt(uid), name, null, 0);
		DD.saveSingle(course);
		ConsultationNote note = new ConsultationNote("", "n" + uid + ".amr", 1, uid, 3);
		note.patient_id = p.ckeyid;
		DD.saveSingle(note);
		// The voice file lives under a fixed folder that both installs share.
		File voice = new File(RecordVoice.VOICELOCATION + note.amr_file);
		voice.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(voice);
		out.write("#!AMR\n voice".getBytes("UTF-8"));
		out.close();
		assertEquals(DONE, syncFromPanel());
		assertEquals(1, DD.get(MedicalCourse.class, new SelectInfo().selection("data_flag = ?").selectionArgs("1")).size());
		assertEquals(1, DD.get(ConsultationNote.class, new SelectInfo().selection("data_flag = ?").selectionArgs("1")).size());

		install("second.db");
		logIn(name);
		// Deleting the local copy first means the file found afterwards must be the one
		// downloaded.
		voice.delete();
		assertEquals(DONE, syncFromPanel());
		assertEquals(1, row(ConsultationNote.class, note.ckeyid).data_flag);
		assertTrue(voice.isFile());
		// the patient's course screen shows the synced entry
		Activity calendar = Robolectric.buildActivity(CaseCalendar.class, new Intent().putExtra("id", p.ckeyid)).setup().get();
		ListView entries = (ListView) calendar.findViewById(R.id.list_case_calendar);
		assertEquals(1, entries.getAdapter().getCount());
		assertEquals("  " + name + " : implant placed", ((TextView) entries.getAdapter().getView(0, null, entries)
				.findViewById(R.id.list_case_text)).getText().toString());

		install("medical.db");
		logIn(name);
		ContentValues cv = new ContentValues();
		// Back on the first install, data_flag -1 marks both rows deleted. After the sync they are
		// gone locally and never reach the second install.
		cv.put("data_flag", -1);
		DD.update(MedicalCourse.class, cv, "ckeyid = ?", new String[] {course.ckeyid});
		DD.update(ConsultationNote.class, cv, "ckeyid = ?", new String[] {note.ckeyid});
		assertEquals(DONE, syncFromPanel());
		assertEquals(0, rows(MedicalCourse.class).size());
		assertEquals(0, rows(ConsultationNote.class).size());

		install("second.db");
		logIn(name);
		assertEquals(DONE, syncFromPanel());
		assertEquals(0, rows(MedicalCourse.class).size());
		assertEquals(0, rows(ConsultationNote.class).size());
	}

	@Test
	public void friendsAndTransfersComeWithTheSync() throws Exception {
		// signUp also logs in as the friend, so the friend's id is read before switching back.
		String friend = signUp();
		long friendId = Long.parseLong(user.getId());
		logIn(name);
		long myId = Long.parseLong(user.getId());
		AddDoctorObject ask = new AddDoctorObject();
		ask.setDoctor_id("" + myId);
		ask.setReceiver_id(String.valueOf(friendId));
		// A friend request from this doctor, approved while logged in as the friend.
		HttpRequest.AddDoctorFriend(new Gson().toJson(ask));
		logIn(friend);
		HttpRequest.approveFriendMsg(myId, friendId);
		logIn(name);
		Patient p = new Patient("Sun", "13800000006", "", user.getId());
		DD.saveSingle(p);
		assertEquals(DONE, syncFromPanel());
		// The patient is synced first, so the server knows it before the transfer.
		HttpRequest.sendTransferMsg(p.ckeyid, friendId);

		assertEquals(DONE, syncFromPanel());
		// The friend arrives as a Doctor row whose user_id is this doctor's id.
		Doctor other = DD.get(Doctor.class, new SelectInfo().selection("doctor_id = ?").selectionArgs("" + friendId)).get(0);
		assertEquals(user.getId(), other.user_id);
		assertEquals(friend, other.doctor_name);
		// The patient now counts as transferred on this install.
		assertTrue(Laoye.isTransfered(p));

		install("second.db");
		logIn(friend);
		assertEquals(DONE, syncFromPanel());
		Patient got = row(Patient.class, p.ckeyid);
		// On the friend's install the patient belongs to the friend and comes with a map row
		// linking it to the friend.
		assertEquals(String.valueOf(friendId), got.doctor_id);
		assertEquals(1, DD.get(Patient_Introducer_Map.class, new SelectInfo().selection("patient_id = ? and doctor_id = ?")
				.selectionArgs(p.ckeyid, "" + friendId)).size());
	}
}
