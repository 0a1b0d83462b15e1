/*
 * Drives the patient list screens under Robolectric against a local database filled through DD. It
 * checks what each row shows, how the lists order, filter and page, and how a long-press delete
 * marks rows. Each test stores patients with the helpers here and in the base class, opens a
 * screen with open, then reads rows straight from the list adapter instead of from drawn views.
 * The main list carries one header row, so click and long-press positions there start at 1, while
 * the not-repaired list has none and starts at 0. Controllers kept in opened let a test pause and
 * resume a screen to make it reload.
 */
package com.bigdata.medical.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.ui.MainPatientActivity;
import com.bigdata.medical.ui.NewPatientActivity;
import com.bigdata.medical.ui.PatientActivity;
import com.bigdata.medical.ui.PatientActivityNoPlant;
import com.bigdata.medical.ui.PatientActivityNoRepair;
import com.bigdata.medical.ui.PatientDetailActivity;
import com.bigdata.medical.ui.SelectContact;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltatix.mydb.in.DD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * J11 the patient lists (main list, library, not planted, not repaired) and J17 deleting a
 * patient from them.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientListTest extends PatientTestBase {

	/**
	 * Stores one expense for patient pid under a fixed key, with quantity num, unit price 10 and
	 * total 10 * num. The list's count column sums the quantities, so expenses of 2 and 3 for Bai
	 * show as 5.
	 */
	private static void expense(String key, String pid, int num) {
		MedicalExpense e = new MedicalExpense(pid, "c", "m", num, 10, 10 * num, UID);
		e.ckeyid = key;
		DD.saveSingle(e);
	}

	/**
	 * Sets is_sync to -1 directly on the stored patient, the same mark the delete dialog leaves.
	 * Lists are expected to hide the row even though it stays in the table.
	 */
	private static void softDeleted(String key) {
		ContentValues v = new ContentValues();
		v.put("is_sync", -1);
		DD.update(Patient.class, v, "ckeyid = ?", new String[] {key});
	}

	/**
	 * On these screens the id names either the ListView itself or a wrapper such as the
	 * pull-to-refresh view, whose first child is then taken as the ListView.
	 */
	private static ListView list(Activity a) {
		View v = a.findViewById(R.id.introducer_info_list_view);
		return v instanceof ListView ? (ListView) v : (ListView) ((ViewGroup) v).getChildAt(0);
	}

	/**
	 * Casts without a check, so id must name a TextView inside row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The rows as drawn: name/introducer/status/count. */
	private static List<String> rows(Activity a) {
		ListView list = list(a);
		List<String> out = new ArrayList<String>();
		// The adapter's count includes header rows, and positions below getHeaderViewsCount are
		// skipped, so the loop covers exactly the data rows. getView with a null convertView
		// builds each row fresh, so rows off screen are read too.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A patient with no introducer gives an empty second field, as in Chen's row of the
			// first test.
			out.add(text(row, R.id.text_name) + "/" + text(row, R.id.text_itr_name) + "/"
					+ text(row, R.id.text_state) + "/" + text(row, R.id.text_material_num));
		}
		return out;
	}

	private static List<String> names(Activity a) {
		List<String> out = new ArrayList<String>();
		for (String r : rows(a)) {
			// Takes the text before the first slash, so a name containing a slash would be cut
			// short.
			out.add(r.substring(0, r.indexOf('/')));
		}
		return out;
	}

	private static void longPress(ListView list, int position) {
		// Calls the listener directly with a null view; position counts header rows, so on the
		// main list 1 is the first patient.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
	}

	/**
	 * The tests read the list right after this, so filtering is expected to follow the text change
	 * without idling the looper.
	 */
	private static void type(Activity a, String s) {
		((EditText) a.findViewById(R.id.search_edit)).setText(s);
	}

	/**
	 * Six patients are set up so that every source of the second column is used once: an
	 * introducer found by id 7, a doctor found by id 55, another doctor's patient linked to 42 by
	 * a map row, one with no link, one soft-deleted, and one of doctor 99 with no map row.
	 */
	@Test
	public void mainListSqlJoinsIntroducersAndSumsExpenses() {
		Introducer zhao = new Introducer(7, "Zhao", "1", 1, UID);
		zhao.ckeyid = "42_i7";
		DD.saveSingle(zhao);
		Doctor li = new Doctor();
		li.doctor_id = 55;
		li.doctor_name = "DrLi";
		DD.saveSingle(li);
		patient("42_p1", "Bai", "1301", 3, "2020-01-02 00:00:00", UID);
		patient("42_p2", "Chen", "1302", 0, "2020-01-03 00:00:00", UID);
		patient("42_p3", "Ai", "1303", 1, "2020-01-04 00:00:00", UID);
		// Ai is soft-deleted and so must be absent from the rows.
		softDeleted("42_p3");
		patient("42_p4", "Ding", "1304", 2, "2020-01-01 00:00:00", UID);
		// handed on by this doctor, and one of another doctor's own
		patient("99_p5", "Fan", "1305", 1, "2020-01-05 00:00:00", "99");
		// Gu belongs to doctor 99 and has no map row naming 42, so it must not appear.
		patient("99_p6", "Gu", "1306", 1, "2020-01-06 00:00:00", "99");
		DD.saveSingle(new Patient_Introducer_Map(42, 7, "42_p1", "2020-01-01", ""));
		DD.saveSingle(new Patient_Introducer_Map(42, 55, "42_p4", "2020-01-01", ""));
		// This map row ties Fan to doctor 42, so Fan is listed, with the transfer label in the
		// introducer column, though another doctor owns it.
		DD.saveSingle(new Patient_Introducer_Map(99, 42, "99_p5", "2020-01-01", ""));
		// Bai's quantities 2 and 3 give its count of 5; nobody else has expenses, so every other
		// count is 0.
		expense("42_e1", "42_p1", 2);
		expense("42_e2", "42_p1", 3);

		MainPatientActivity a = open(MainPatientActivity.class, null);

		// Rows come newest update time first: Fan, Chen, Bai, Ding. Bai's introducer name comes
		// from the Introducer table and Ding's from the Doctor table, so the list query reaches
		// both.
		assertEquals("[Fan/已转诊/未种植/0颗, Chen//未就诊/0颗, Bai/Zhao/已修复/5颗, Ding/DrLi/已种未修/0颗]",
				rows(a).toString());
		// the list's one header row comes first
		ListView list = list(a);
		// Position 3 is the header plus two rows, which lands on Bai, whose key must reach the
		// detail screen in the p_a_t_id extra.
		list.performItemClick(null, 3, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PatientDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("42_p1", detail.getStringExtra("p_a_t_id"));
	}

	@Test
	public void mainListSortsByHeaderSearchesAndClears() {
		// Statuses 3, 0, 2 and expense quantities 0, 4, 1 for Bai, Chen and Abe give each header a
		// different order to check.
		patient("42_p1", "Bai", "1301", 3, "2020-01-02 00:00:00", UID);
		patient("42_p2", "Chen", "1302", 0, "2020-01-03 00:00:00", UID);
		patient("42_p3", "Abe", "1303", 2, "2020-01-01 00:00:00", UID);
		expense("42_e1", "42_p2", 4);
		expense("42_e2", "42_p3", 1);
		MainPatientActivity a = open(MainPatientActivity.class, null);

		// A first click on the name header sorts ascending, and a second click reverses it.
		a.findViewById(R.id.xinming).performClick();
		assertEquals("[Abe, Bai, Chen]", names(a).toString());
		a.findViewById(R.id.xinming).performClick();
		assertEquals("[Chen, Bai, Abe]", names(a).toString());
		// The status header sorts by status number ascending (Chen 0, Abe 2, Bai 3), and the count
		// header by summed quantity (Bai 0, Abe 1, Chen 4).
		a.findViewById(R.id.zhuangtai).performClick();
		assertEquals("[Chen, Abe, Bai]", names(a).toString());
		a.findViewById(R.id.shuliang).performClick();
		assertEquals("[Bai, Abe, Chen]", names(a).toString());

		// The match ignores case, since lower-case b finds Abe, and the current count order is
		// kept.
		type(a, "b");
		assertEquals("[Bai, Abe]", names(a).toString());
		// The clear button empties the field and brings all three back, still in count order, so
		// clearing keeps the sort.
		a.findViewById(R.id.sanchu).performClick();
		assertEquals("", ((EditText) a.findViewById(R.id.search_edit)).getText().toString());
		assertEquals("[Bai, Abe, Chen]", names(a).toString());
	}

	@Test
	public void mainListLoadsNextPageOfFiftyOnRefresh() {
		List<Patient> many = new ArrayList<Patient>();
		// Fifty-five patients, five more than one page, saved in one bulk call.
		for (int i = 0; i < 55; i++) {
			Patient p = new Patient("P" + (100 + i), "1" + i, "", UID);
			p.ckeyid = "42_m" + i;
			many.add(p);
		}
		DD.saveaLot(many);
		MainPatientActivity a = open(MainPatientActivity.class, null);
		// The first load shows one page of 50.
		assertEquals(50, rows(a).size());
		// one deleted from the first page: the next page still brings every other patient
		longPress(list(a), 1);
		// Confirming the dialog deletes the first patient, which leaves 49 rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertEquals(49, rows(a).size());

		((PullToRefreshListView) a.findViewById(R.id.introducer_info_list_view)).setRefreshing();
		// Idling the main looper lets the load started by setRefreshing post its rows before they
		// are read.
		shadowOf(a.getMainLooper()).idle();

		// All 54 remaining patients must be shown, and the set built on the next line has one
		// entry per distinct name, so any patient shown twice would make it smaller.
		assertEquals(54, rows(a).size());
		assertEquals(54, new java.util.HashSet<String>(names(a)).size());
	}

	@Test
	public void libraryPagesByTenSearchesAndOffersNewAndImport() {
		List<Patient> many = new ArrayList<Patient>();
		// Update times rise with i, so Q21 is newest and heads the library's newest-first order.
		for (int i = 0; i < 12; i++) {
			Patient p = new Patient("Q" + (10 + i), "1" + i, "", UID);
			p.ckeyid = "42_q" + i;
			p.update_time = "2020-01-" + (10 + i) + " 00:00:00";
			many.add(p);
		}
		DD.saveaLot(many);
		Introducer zhao = new Introducer(7, "Zhao", "1", 1, UID);
		zhao.ckeyid = "42_i7";
		DD.saveSingle(zhao);
		ContentValues v = new ContentValues();
		v.put("introducer_id", "42_i7");
		// Q21 gets the introducer through the patient's own introducer_id column instead of a map
		// row, and its row must show Zhao.
		DD.update(Patient.class, v, "ckeyid = ?", new String[] {"42_q11"});
		PatientActivity a = open(PatientActivity.class, null);
		// The library pages by ten.
		assertEquals(10, rows(a).size());
		assertEquals("Q21/Zhao/未就诊/0颗", rows(a).get(0));

		((PullToRefreshListView) a.findViewById(R.id.introducer_info_list_view)).setRefreshing();
		shadowOf(a.getMainLooper()).idle();
		// After a refresh, the two pages make twelve.
		assertEquals(12, rows(a).size());

		type(a, "Q1");
		// Q1 matches Q10 to Q19, exactly ten, newest first.
		assertEquals("[Q19, Q18, Q17, Q16, Q15, Q14, Q13, Q12, Q11, Q10]", names(a).toString());
		// the shared header: no sorting and no 分组 here
		a.findViewById(R.id.xinming).performClick();
		a.findViewById(R.id.sanchu).performClick();
		((ViewGroup) a.findViewById(R.id.xinming).getParent().getParent()).getChildAt(1).performClick();
		// The clicks on the name header, the clear button and the header's second child must start
		// nothing and leave the filtered ten in place.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertEquals("[Q19, Q18, Q17, Q16, Q15, Q14, Q13, Q12, Q11, Q10]", names(a).toString());
		type(a, "");
		// Emptying the search reloads only the first page, so ten rows again instead of the twelve
		// seen after the refresh.
		assertEquals(10, rows(a).size());

		a.getTitleBar().getRightButton().performClick();
		// The popup is looked up once after the first press, and its content view is reused for
		// the import button after the second press.
		View popup = shadowOf(android.app.Application.class.cast(a.getApplication())).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.button_new).performClick();
		assertEquals(NewPatientActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.getTitleBar().getRightButton().performClick();
		popup.findViewById(R.id.button_import).performClick();
		assertEquals(SelectContact.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// back with a new patient: the first page again, each row once
		patient("42_q12", "Q22", "122", 0, "2020-01-22 00:00:00", UID);
		opened.get(0).pause().resume();
		assertEquals("[Q22, Q21, Q20, Q19, Q18, Q17, Q16, Q15, Q14, Q13]", names(a).toString());
	}

	@Test
	public void notPlantedAndNotRepairedListsFilterByStatusThenNameOrPhone() {
		// Statuses 0 to 3, plus a second status 2 with a different phone. The not-planted list
		// takes statuses 0 and 1 and the not-repaired list takes status 2, each newest first.
		patient("42_p0", "Wu", "1390", 0, "2020-01-01 00:00:00", UID);
		patient("42_p1", "Xu", "1391", 1, "2020-01-02 00:00:00", UID);
		patient("42_p2", "Yan", "1392", 2, "2020-01-03 00:00:00", UID);
		patient("42_p3", "Zhu", "1393", 3, "2020-01-04 00:00:00", UID);
		patient("42_p4", "Yue", "1880", 2, "2020-01-05 00:00:00", UID);

		PatientActivityNoPlant noPlant = open(PatientActivityNoPlant.class, null);
		assertEquals("[Xu, Wu]", names(noPlant).toString());
		// left and shown again, 新建 still opens
		opened.get(0).pause().resume();
		// After the resume, the title bar's popup must still offer a working new-patient button.
		noPlant.getTitleBar().getRightButton().performClick();
		shadowOf(noPlant.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_new).performClick();
		assertEquals(NewPatientActivity.class.getName(), shadowOf(noPlant).getNextStartedActivity().getComponent().getClassName());
		// The search here also matches on phone, so 1390 finds Wu.
		type(noPlant, "1390");
		assertEquals("[Wu]", names(noPlant).toString());

		PatientActivityNoRepair noRepair = open(PatientActivityNoRepair.class, null);
		assertEquals("[Yue, Yan]", names(noRepair).toString());
		// Surrounding spaces are ignored and case does not matter: YA finds Yan but not Yue.
		type(noRepair, " YA ");
		assertEquals("[Yan]", names(noRepair).toString());
		// This list has no header row, so position 0 is the first patient, Yan.
		list(noRepair).performItemClick(null, 0, 0);
		assertEquals("42_p2", shadowOf(noRepair).getNextStartedActivity().getStringExtra("p_a_t_id"));
	}

	@Test
	public void deletingPatientMarksItAndItsRowsDeleted() {
		// Bai gets one row in each dependent table (case, CT, record, expense, calendar) so the
		// delete can be checked across all of them.
		patient("42_p1", "Bai", "1301", 2, "2020-01-02 00:00:00", UID);
		patient("42_p2", "Chen", "1302", 2, "2020-01-03 00:00:00", UID);
		MedicalCase mc = new MedicalCase("case", "42_p1", 1, "", "", "", 0, UID, "");
		mc.ckeyid = "42_c1";
		DD.saveSingle(mc);
		CT ct = new CT("42_p1", "42_c1", "a.jpg", "file:///a.jpg", null, "2020-01-02 00:00:00", UID);
		ct.ckeyid = "42_t1";
		DD.saveSingle(ct);
		MedicalRecord r = new MedicalRecord("42_p1", "42_c1", "note", "2020-01-02 00:00:00", UID);
		r.ckeyid = "42_r1";
		DD.saveSingle(r);
		expense("42_e1", "42_p1", 2);
		Calendar cal = new Calendar();
		cal.ckeyid = "42_k1";
		cal.patient_id = "42_p1";
		cal.doctor_id = UID;
		DD.saveSingle(cal);
		MainPatientActivity a = open(MainPatientActivity.class, null);

		// Newest first puts Chen at position 1 and Bai at 2 after the header, so Bai is the one
		// deleted.
		longPress(list(a), 2);
		// The dialog's text is read from its decor view.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("是否删除该患者？", text(dialog, R.id.text_content));
		dialog.findViewById(R.id.button_ok).performClick();

		assertEquals("[Chen]", names(a).toString());
		for (Class<?> table : new Class<?>[] {Patient.class, MedicalCase.class, CT.class, MedicalRecord.class,
				MedicalExpense.class, Calendar.class}) {
			// kept for the next sync, marked deleted
			List<?> left = DD.get(table, new com.veltatix.mydb.model.SelectInfo().selection("is_sync = -1"));
			// Each table must hold exactly one row marked -1, the one belonging to Bai.
			assertEquals(table.getSimpleName(), 1, left.size());
		}
		// Both patient rows are still stored, because the delete only marks them.
		assertEquals(2, DD.get(Patient.class, null).size());

		// the not-planted list deletes the Patient it carries and reloads
		PatientActivityNoRepair noRepair = open(PatientActivityNoRepair.class, null);
		// Both patients have status 2, but Bai is already marked, so only Chen appears.
		assertEquals("[Chen]", names(noRepair).toString());
		// opened.get(1) is this screen's controller, the second one opened in the test.
		opened.get(1).pause().resume();
		longPress(list(noRepair), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertTrue(names(noRepair).isEmpty());
		// Read through stored, which also returns rows that are marked deleted.
		assertEquals(-1L, stored("42_p2").is_sync);
	}
}
