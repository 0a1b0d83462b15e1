/*
 * Drives the my-clinics screen under Robolectric. Each test signs in a fresh doctor and signs
 * clinics on the server through HttpRequestClinicRelative. It then reaches ClinicListActivity by
 * the click on MineActivity, so the launch intent the app builds is the one used, and waits for
 * the list adapter to hold the expected rows. awaitRows takes its arguments as name and address
 * pairs and compares each pair with the first two texts of a row view. The filter, the detail
 * launch with its extras, and the reload after a result from the search screen are all checked
 * against that list.
 */
package com.bigdata.medical.clinic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bigdata.medical.R;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.ui.ClinicDetailActivity;
import com.bigdata.medical.ui.ClinicListActivity;
import com.bigdata.medical.ui.ClinicSearchActivity;
import com.bigdata.medical.ui.MineActivity;
import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** J48 my clinics: the signed clinics from my space, the search among them, and finding more. */
@RunWith(RobolectricTestRunner.class)
public class ClinicListTest {
	/**
	 * Set by open(), so every test must call open() before awaitRows reads it.
	 */
	private ListView list;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		Clinics.signIn();
	}

	/**
	 * Builds the list screen from the intent captured from MineActivity rather than from a
	 * hand-made one, and asserts that the click really targets ClinicListActivity.
	 */
	private void open() throws Exception {
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.lin_myclinic).performClick();
		Intent it = shadowOf(mine).getNextStartedActivity();
		assertEquals(ClinicListActivity.class.getName(), it.getComponent().getClassName());
		screen = Robolectric.buildActivity(ClinicListActivity.class, it).setup().get();
		list = screen.findViewById(R.id.clinic_list_view);
	}

	/**
	 * rows alternates name and address, so the expected count is rows.length / 2 (two strings give
	 * one row). For an empty list settle runs first, since a count of zero may already hold before
	 * any load has finished.
	 */
	private void awaitRows(String... rows) throws Exception {
		if (rows.length == 0) Accounts.settle();
		Accounts.await(() -> list.getAdapter().getCount() == rows.length / 2);
		for (int i = 0; i < rows.length / 2; i++) {
			assertEquals(Arrays.asList(rows[2 * i], rows[2 * i + 1]),
					Clinics.texts(list.getAdapter().getView(i, null, list)).subList(0, 2));
		}
	}

	@Test
	public void showsTheSignedClinicsAndSearchesAmongThem() throws Exception {
		HttpRequestClinicRelative.SignClinic(2);
		open();
		awaitRows("康美齿科", "上海市浦东新区世纪大道100号");
		// The third text of a row is its sign status label, checked only on this signed clinic.
		assertEquals("已签约", Clinics.texts(list.getAdapter().getView(0, null, list)).get(2));

		EditText filter = screen.findViewById(R.id.search_edit);
		filter.setText("阳光");
		awaitRows();
		filter.setText("康美");
		awaitRows("康美齿科", "上海市浦东新区世纪大道100号");

		// View and id are passed as null and 0, so the click handler must take the clinic from the
		// position alone.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ClinicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2L, detail.getLongExtra("clinic_id", 0));
		assertEquals(1, detail.getIntExtra("signed", 0));
	}

	@Test
	public void aClinicSignedFromTheSearchIsListedOnReturn() throws Exception {
		open();
		awaitRows();
		screen.findViewById(R.id.right_button).performClick();
		ShadowActivity.IntentForResult find = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ClinicSearchActivity.class.getName(), find.intent.getComponent().getClassName());

		HttpRequestClinicRelative.SignClinic(1);
		// Result code 2 with return "true" is what ClinicSearchTest shows the search screen
		// sending after a clinic is signed, so the list is expected to reload and now show clinic
		// 1.
		shadowOf(screen).receiveResult(find.intent, 2, new Intent().putExtra("return", "true"));
		awaitRows("阳光口腔诊所", "北京市朝阳区建国路88号");

		// clearing the filter reloads all signed clinics
		((EditText) screen.findViewById(R.id.search_edit)).setText("康美");
		awaitRows();
		screen.findViewById(R.id.clear).performClick();
		awaitRows("阳光口腔诊所", "北京市朝阳区建国路88号");
	}
}
