/*
 * Exercises the introducer screens and the background jobs that create introducers and patient
 * links, with state seeded straight into the local database through DD. Each test signs in first
 * and closes every screen afterwards. The Screens helpers start activities, tap rows and follow
 * the intents they fire. Background jobs run on a plain thread through runOff, and their handler
 * messages are collected on the main looper. Assertions can therefore check both what a job stored
 * and what it reported.
 */
package com.bigdata.medical.introducer;

import static com.bigdata.medical.account.Accounts.confirm;
import static com.bigdata.medical.account.Accounts.toast;
import static com.bigdata.medical.account.Accounts.type;
import static com.bigdata.medical.introducer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigdata.medical.ContactsProvider;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.db.User;
import com.bigdata.medical.entity.IntroducerInfo;
import com.bigdata.medical.runnable.CreateIntroducer;
import com.bigdata.medical.runnable.SubmitIntrPatMap;
import com.bigdata.medical.ui.DoctorMewFriendActivity;
import com.bigdata.medical.ui.EditIntroducerActivity;
import com.bigdata.medical.ui.IntroducerDetailActivity;
import com.bigdata.medical.ui.IntroducerInfoActivity;
import com.bigdata.medical.ui.NewIntroducerActivity;
import com.bigdata.medical.ui.PatientDetailActivity;
import com.bigdata.medical.ui.PatientToIntroducerInfoActivity;
import com.bigdata.medical.ui.SelectContact;
import com.bigdata.medical.ui.SelectIntroducer;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Jobs J35-J38: introducers listed, added, imported from contacts, shown and edited. */
@RunWith(RobolectricTestRunner.class)
public class IntroducerTest {

	@Before
	public void setUp() throws Exception {
		signIn();
	}

	@After
	public void tearDown() {
		// Closes every screen so none started in one test stays open into the next.
		closeAll();
	}

	/**
	 * Seeds an introducer under a fixed key so tests can reach it by ckeyid. An intrId of 0 versus
	 * a nonzero one decides which list shows it, as the doctor-list test relies on.
	 */
	static Introducer introducer(String ck, long intrId, String name, String phone, int level) {
		Introducer i = new Introducer(intrId, name, phone, level, UID);
		i.ckeyid = ck;
		DD.saveSingle(i);
		return i;
	}

	static Patient patient(String ck, String name, String introducerId, String doctor) {
		// The phone is 137 followed by the key, so key p1 gives "137p1" and each key has a
		// distinct phone.
		Patient p = new Patient(name, "137" + ck, introducerId, doctor);
		p.ckeyid = ck;
		DD.saveSingle(p);
		return p;
	}

	static Introducer stored(String ck) {
		// Takes the first match, so it fails when no row carries that key.
		return DD.get(Introducer.class, new SelectInfo().selection("ckeyid = ?").selectionArgs(ck)).get(0);
	}

	static void tapPopup(int id) {
		// Window roots are searched newest first, so the most recently shown popup wins when
		// several hold the id.
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null) {
				v.performClick();
				// Idling runs whatever the click posted before the caller asserts.
				idle();
				return;
			}
		}
		throw new AssertionError("no popup");
	}

	static int count(ListView list) {
		return list.getAdapter().getCount();
	}

	@Test
	public void j35ListSearchesOpensDeletesAndOffersNewOrImport() {
		introducer("i1", 0, "Zhao", "13900000001", 3);
		introducer("i2", 0, "Qian", "13900000002", 5);
		IntroducerInfoActivity s = start(IntroducerInfoActivity.class, null);
		ListView list = (ListView) s.findViewById(R.id.introducer_info_list_view);
		// Both seeded introducers are listed.
		assertEquals(2, count(list));

		// The query is a phone fragment that only the second introducer's phone contains.
		type(s, R.id.search_edit, "0002");
		assertEquals(1, count(list));
		assertEquals("Qian", text(row(list, 0), R.id.name));
		// The rating bar shows the stored level, 5.
		assertEquals(5f, ((RatingBar) row(list, 0).findViewById(R.id.rating_level)).getRating(), 0);
		tapRow(list, 0);
		Intent detail = next(s);
		assertEquals(IntroducerDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries an IntroducerInfo whose id is the introducer's ckeyid.
		assertEquals("i2", ((IntroducerInfo) detail.getSerializableExtra(IntroducerInfoActivity.KEY_INTRODUCER)).id);

		pressRow(list, 0);
		confirm();
		// A long press and confirm removes the row from the filtered list.
		assertEquals(0, count(list));
		s.findViewById(R.id.sanchu).performClick();
		// Clearing the search shows the remaining introducer.
		assertEquals(1, count(list));
		// The table then holds one introducer, unlike the doctor list below, where a deletion
		// keeps the row and marks it.
		assertEquals(1, DD.get(Introducer.class, null).size());

		tapRight(s);
		tapPopup(R.id.button_new);
		assertEquals(NewIntroducerActivity.class.getName(), next(s).getComponent().getClassName());
		tapRight(s);
		tapPopup(R.id.button_import);
		// The popup's import item opens SelectIntroducer here, while on the doctor list it opens
		// SelectContact.
		assertEquals(SelectIntroducer.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void j35DoctorListAndPickerShowIntroducersTheirWay() {
		introducer("i1", 0, "Zhao", "13900000001", 3);
		introducer("i2", 77, "Dr Sun", "13900000002", 4);
		DoctorMewFriendActivity doctors = start(DoctorMewFriendActivity.class, null);
		ListView list = (ListView) doctors.findViewById(R.id.introducer_info_list_view);
		// Only the introducer with a nonzero intrId appears on the doctor list.
		assertEquals(1, count(list));
		assertEquals("Dr Sun", text(row(list, 0), R.id.name));
		pressRow(list, 0);
		confirm();
		// Deleting from the doctor list keeps the row and sets is_sync to -1.
		assertEquals(-1, stored("i2").is_sync);
		tapRight(doctors);
		tapPopup(R.id.button_import);
		Intent contacts = next(doctors);
		assertEquals(SelectContact.class.getName(), contacts.getComponent().getClassName());
		// The contact picker is told which screen it serves through the parent extra.
		assertEquals("introducer", contacts.getStringExtra("parent"));
		doctors.finish();

		PatientToIntroducerInfoActivity picker = start(PatientToIntroducerInfoActivity.class, null);
		list = (ListView) picker.findViewById(R.id.introducer_info_list_view);
		assertEquals(1, count(list)); // Dr Sun was deleted above
		// The lowercase query matches the capitalised name.
		type(picker, R.id.search_edit, "zhao");
		tapRow(list, 0);
		assertTrue(picker.isFinishing());
		// The picker finishes with result code 0 yet still puts the pick into its result intent.
		assertEquals(0, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("Zhao", picked.getStringExtra("IntroducerInfo_name"));
		assertEquals("i1", picked.getStringExtra("IntroducerInfo_id"));
	}

	@Test
	public void j36NewIntroducerIsSavedWithItsLevel() {
		NewIntroducerActivity s = start(NewIntroducerActivity.class, null);
		// The spaces around the name are trimmed before saving, as the stored "Li" shows.
		type(s, R.id.new_introducer_name, " Li ");
		type(s, R.id.new_introducer_number, "13911112222");
		((Spinner) s.findViewById(R.id.spinner_level)).setSelection(2);
		tapRight(s);
		assertTrue(s.isFinishing());
		List<Introducer> all = new Laoye().getAllIntroducer();
		assertEquals(1, all.size());
		assertEquals("Li", all.get(0).intr_name);
		assertEquals("13911112222", all.get(0).intr_phone);
		assertEquals(3, all.get(0).intr_level);
		// A new introducer is saved with is_sync 0 because nothing has been uploaded yet.
		assertEquals(0, all.get(0).is_sync);
	}

	/** Runs a job of the app off the main thread and returns what it sent its handler. */
	static List<Message> runOff(Function<Handler, Runnable> job) throws Exception {
		final List<Message> got = new ArrayList<>();
		// The handler is bound to the main looper, so messages sent from the job thread are
		// delivered only when that looper is idled.
		Thread t = new Thread(job.apply(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// The message is copied because the looper recycles the original after dispatch.
				got.add(Message.obtain(m));
			}
		}));
		t.start();
		// The job thread gets up to ten seconds; after that the test goes on with whatever has
		// arrived.
		t.join(10000);
		// Delivers the messages the job posted, so the returned list is complete once the job has
		// ended.
		idle();
		return got;
	}

	@Test
	public void j36CreateIntroducerUploadsAndThenSavesLocally() throws Exception {
		// Needs a real server login, because CreateIntroducer uploads.
		User u = serverLogin();
		Introducer i = new Introducer("Zhou", "13922223333", 2, u.getId());
		List<Message> got = runOff(h -> new CreateIntroducer(i, h));
		assertEquals(1, got.size());
		// On success exactly one message arrives, and its what is -1.
		assertEquals(-1, got.get(0).what);
		Introducer saved = stored(i.ckeyid);
		// After the upload the local copy is saved with is_sync 1.
		assertEquals(1, saved.is_sync);
		// The short URL ends with a query built from the doctor id and the introducer's key.
		assertTrue(saved.short_url, saved.short_url.endsWith("?doctor_id=" + u.getId() + "&ckeyid=" + i.ckeyid));
		// The server's introducer sync now lists the new key.
		assertTrue(HttpRequest.SyncGet("introducer").contains("\"ckeyid\":\"" + i.ckeyid + "\""));
	}

	@Test
	public void j36CreateIntroducerRefusedKeepsNothing() throws Exception {
		User u = serverLogin();
		// With a refused token the job reports what 0 and stores nothing, so the local save
		// happens only after the upload succeeds.
		u.setAccessToken("expired");
		Introducer i = new Introducer("Wu", "13922224444", 2, u.getId());
		List<Message> got = runOff(h -> new CreateIntroducer(i, h));
		assertEquals(0, got.get(0).what);
		assertEquals(0, DD.get(Introducer.class, null).size());
	}

	@Test
	public void j37ContactsAreImportedOnceAsLevelOneIntroducers() {
		// Each contact row holds a name, a phone and two numbers; the contact with an empty phone
		// is there to be left out.
		ContactsProvider.serve(new Object[]{"Wu", "+86 138 1111 2222", 0, 1}, new Object[]{"Zheng", "139 0000 0003", 0, 2},
				new Object[]{"Empty", "", 0, 3}, new Object[]{"Qin", "137 0000 0004", 0, 4});
		// The existing introducer shares its phone digits with one of the contacts.
		introducer("i1", 0, "Zheng", "13900000003", 4);
		SelectIntroducer s = start(SelectIntroducer.class, null);
		ListView list = (ListView) s.findViewById(R.id.list_contact);
		// Three of the four contacts are listed; the one with an empty phone is dropped.
		assertEquals(3, count(list));
		View wu = row(list, 0), zheng = row(list, 1);
		// Phones are normalised: "+86 138 1111 2222" loses its prefix and spaces and becomes
		// "13811112222".
		assertEquals("13811112222", text(wu, R.id.text_phone));
		// A contact whose phone already belongs to an introducer shows no add button.
		assertEquals(View.GONE, zheng.findViewById(R.id.button_auth).getVisibility());

		// two taps within a second both add
		row(list, 2).findViewById(R.id.button_auth).performClick();
		wu.findViewById(R.id.button_auth).performClick();
		// The one seeded introducer plus the two imported contacts make three.
		assertEquals(3, DD.get(Introducer.class, null).size());
		// The add button hides on the very row view that was tapped.
		assertEquals(View.GONE, wu.findViewById(R.id.button_auth).getVisibility());
		type(s, R.id.search_edit, "wu");
		assertEquals(1, count(list));
		// The row rendered again by the search also hides the button, so the hiding follows the
		// stored introducer rather than the row view.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.button_auth).getVisibility());
		List<Introducer> found = DD.get(Introducer.class, new SelectInfo().selection("intr_phone = ?").selectionArgs("13811112222"));
		assertEquals(1, found.size());
		assertEquals("Wu", found.get(0).intr_name);
		// The import is stored once, with level 1.
		assertEquals(1, found.get(0).intr_level);
	}

	@Test
	public void j38DetailListsPatientsAndEditUpdatesIntroducer() {
		Introducer i = introducer("i1", 77, "Zhao", "13900000001", 2);
		i.is_sync = 1;
		// Marking the introducer as uploaded (is_sync 1) lets the edit below move it to 2.
		DD.update(Introducer.class, DD.getContentValuesByEntity(i, false), "ckeyid = ?", new String[]{"i1"});
		// p1 is linked directly through its introducer field, p2 and p3 only through map rows.
		patient("p1", "Direct", "i1", UID);
		patient("p2", "Mapped", "", UID);
		// same name and status as p2, yet a patient of its own
		patient("p3", "Mapped", "", UID);
		DD.saveSingle(new Patient_Introducer_Map(42, 77, "p2", "2024-01-01 10:00:00", ""));
		// Both map rows carry 77, the seeded intrId, which is how they point at this introducer.
		DD.saveSingle(new Patient_Introducer_Map(42, 77, "p3", "2024-01-01 10:00:00", ""));
		Intent in = new Intent().putExtra(IntroducerInfoActivity.KEY_INTRODUCER, new Laoye().getIntroducerInfo().get(0));
		IntroducerDetailActivity detail = start(IntroducerDetailActivity.class, in);
		ListView list = (ListView) detail.findViewById(R.id.introducer_detail_list_view);
		// The detail lists all three patients: one linked directly and two through the map.
		assertEquals(3, count(list));
		tapRow(list, 0);
		Intent opened = next(detail);
		assertEquals(PatientDetailActivity.class.getName(), opened.getComponent().getClassName());

		tapRight(detail);
		EditIntroducerActivity edit = follow(detail, EditIntroducerActivity.class);
		ListView own = (ListView) edit.findViewById(R.id.introducer_detail_list_view);
		// The edit screen lists only the directly linked patient.
		assertEquals(1, count(own));
		assertEquals("Direct", text(row(own, 0), R.id.name));
		// The level spinner holds level texts and opens on the stored level.
		assertEquals("2", ((Spinner) edit.findViewById(R.id.spinner_level)).getSelectedItem());
		type(edit, R.id.edit_introducer_name, "Zhao Yi");
		((Spinner) edit.findViewById(R.id.spinner_level)).setSelection(4);
		tapRight(edit);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Introducer after = stored("i1");
		assertEquals("Zhao Yi", after.intr_name);
		assertEquals(5, after.intr_level);
		// Editing an introducer that was already uploaded moves is_sync from 1 to 2.
		assertEquals(2, after.is_sync);

		// Robolectric does not deliver activity results on its own, so the edit's result is handed
		// to the detail screen by hand.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("Zhao Yi", ((TextView) detail.findViewById(R.id.introducer_detail_name)).getText().toString());
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.rating_level)).getRating(), 0);

		comeBack(detail);
		pressRow(list, 0);
		confirm();
		// Deleting a listed patient drops the row and keeps exactly one patient marked with
		// is_sync -1.
		assertEquals(2, count(list));
		assertEquals(1, DD.get(Patient.class, new SelectInfo().selection("is_sync = -1")).size());
	}

	@Test
	public void j38PatientMapIsAddedEditedAndDeletedOnServer() throws Exception {
		User u = serverLogin();
		// The map is keyed by the logged-in doctor's id, parsed as a long.
		Patient_Introducer_Map map = new Patient_Introducer_Map(Long.parseLong(u.getId()), 77, "p1", "2024-01-01 10:00:00", "");
		Message added = submit(map, "add");
		assertEquals(0, added.what);
		// Add reports what 0 and fills in the keyid the server assigned.
		assertTrue(map.keyid > 0);
		map.remark = "again";
		assertEquals(1, submit(map, "edit").what);
		assertEquals(1, submit(map, "delete").what);
		// Edit and delete each report 1, while a second delete of the same map reports -1.
		assertEquals(-1, submit(map, "delete").what);
	}

	private Message submit(Patient_Introducer_Map map, String action) throws Exception {
		// Each job is expected to send exactly one message.
		List<Message> got = runOff(h -> new SubmitIntrPatMap(map, action, h));
		assertEquals(1, got.size());
		return got.get(0);
	}

	@Test
	public void patientsAreCountedPerIntroducerThroughMapOrDirectLink() {
		introducer("i1", 77, "Zhao", "13900000001", 3);
		introducer("i2", 0, "Qian", "13900000005", 3);
		patient("p1", "Direct", "i1", UID);
		patient("p2", "Mapped", "", UID);
		// p3 belongs to another doctor and p4 is marked deleted, so the first introducer counts
		// only p1 (direct) and p2 (mapped): 2.
		patient("p3", "Elsewhere", "", "43");
		Patient deleted = new Patient("Deleted", "137p4", "", UID);
		deleted.ckeyid = "p4";
		deleted.is_sync = -1;
		DD.saveSingle(deleted);
		DD.saveSingle(new Patient_Introducer_Map(42, 77, "p2", "2024-01-01 10:00:00", ""));
		DD.saveSingle(new Patient_Introducer_Map(43, 77, "p3", "2024-01-01 10:00:00", ""));
		DD.saveSingle(new Patient_Introducer_Map(42, 77, "p4", "2024-01-01 10:00:00", ""));
		IntroducerInfoActivity s = start(IntroducerInfoActivity.class, null);
		ListView list = (ListView) s.findViewById(R.id.introducer_info_list_view);
		assertEquals("Zhao", text(row(list, 0), R.id.name));
		assertEquals("2人", text(row(list, 0), R.id.count));
		// The second introducer has no patients.
		assertEquals("0人", text(row(list, 1), R.id.count));
		// Neither name nor phone holds a 2, yet the first introducer matches, so the filter looks
		// beyond those two fields.
		type(s, R.id.search_edit, "2");
		assertEquals(1, count(list));
		assertEquals("Zhao", text(row(list, 0), R.id.name));
	}

	@Test
	public void emptyNameOrPhoneIsRefused() {
		NewIntroducerActivity add = start(NewIntroducerActivity.class, null);
		type(add, R.id.new_introducer_number, "13911112222");
		tapRight(add);
		// A missing name is refused before the phone is checked.
		assertEquals("姓名不能为空", toast());
		type(add, R.id.new_introducer_name, "Li");
		// A phone of only spaces is treated as empty.
		type(add, R.id.new_introducer_number, "  ");
		tapRight(add);
		assertEquals("电话不能为空", toast());
		assertFalse(add.isFinishing());
		// Nothing is saved and the screen stays open after either refusal.
		assertEquals(0, DD.get(Introducer.class, null).size());

		introducer("i1", 0, "Zhao", "13900000001", 3);
		// The edit screen reads its IntroducerInfo from the extra named "introducer".
		Intent in = new Intent().putExtra("introducer", new Laoye().getIntroducerInfo().get(0));
		EditIntroducerActivity edit = start(EditIntroducerActivity.class, in);
		type(edit, R.id.edit_introducer_name, "");
		tapRight(edit);
		assertEquals("姓名不能为空", toast());
		type(edit, R.id.edit_introducer_name, "New");
		type(edit, R.id.edit_introducer_number, "");
		tapRight(edit);
		assertEquals("电话不能为空", toast());
		assertFalse(edit.isFinishing());
		// The refused edits leave the stored name unchanged.
		assertEquals("Zhao", stored("i1").intr_name);
	}
}
