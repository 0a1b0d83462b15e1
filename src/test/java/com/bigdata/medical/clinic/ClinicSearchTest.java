/*
 * Exercises ClinicSearchActivity. With no location fix the screen lists nothing until a city is
 * picked from the dialog grid; after that, keyword and city together decide the rows. pickCity
 * clicks the matching cell and expects the dialog to close. awaitRows checks name and address
 * pairs and that search rows hide the sign status. A chosen clinic opens ClinicDetailActivity for
 * a result, and a signed result is passed back to the caller with code 2, which ClinicListTest
 * relies on. The map icon opens CloudSearchActivity for a result.
 */
package com.bigdata.medical.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.ui.ClinicDetailActivity;
import com.bigdata.medical.ui.ClinicSearchActivity;
import com.bigdata.medical.ui.CloudSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** J49 find clinics: keyword and city (no location fix here, so the city is picked), the map screen. */
@RunWith(RobolectricTestRunner.class)
public class ClinicSearchTest {
	private Activity screen;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Clinics.signIn();
		screen = Robolectric.buildActivity(ClinicSearchActivity.class).setup().get();
		list = screen.findViewById(R.id.clinic_list_view);
	}

	/**
	 * Each grid cell is a ViewGroup whose first child is the city's TextView, and the click goes
	 * to that child. A city missing from the grid clicks nothing, and the closed-dialog assertion
	 * then fails.
	 */
	private void pickCity(String city) {
		screen.findViewById(R.id.linear_city).performClick();
		Dialog dg = ShadowDialog.getLatestDialog();
		GridLayout grid = dg.findViewById(R.id.grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tx = ((android.view.ViewGroup) grid.getChildAt(i)).getChildAt(0);
			if (city.equals(((TextView) tx).getText().toString())) {
				tx.performClick();
			}
		}
		assertTrue(!dg.isShowing());
	}

	/**
	 * Same pairing as in ClinicListTest. In addition, every search row must keep its sign status
	 * view GONE, since the search screen shows no sign state.
	 */
	private void awaitRows(String... rows) throws Exception {
		if (rows.length == 0) Accounts.settle();
		Accounts.await(() -> list.getAdapter().getCount() == rows.length / 2);
		for (int i = 0; i < rows.length / 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(Arrays.asList(rows[2 * i], rows[2 * i + 1]), Clinics.texts(row).subList(0, 2));
			assertEquals(View.GONE, row.findViewById(R.id.clinic_status).getVisibility());
		}
	}

	@Test
	public void searchesByKeywordAndPickedCityAndHandsBackASignedClinic() throws Exception {
		// without a location fix nothing is searched
		awaitRows();
		pickCity("上海市");
		assertEquals("上海市", ((TextView) screen.findViewById(R.id.text_city)).getText().toString());
		// With an empty keyword, the picked city alone decides which clinic is listed.
		awaitRows("康美齿科", "上海市浦东新区世纪大道100号");

		((EditText) screen.findViewById(R.id.search_edit)).setText("阳光");
		// This keyword matches no clinic in the current city, so the list stays empty until the
		// city changes.
		awaitRows();
		pickCity("北京市");
		awaitRows("阳光口腔诊所", "北京市朝阳区建国路88号");

		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ClinicDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(1L, detail.intent.getLongExtra("clinic_id", 0));
		// The default of 1 makes a missing extra fail, so the clinic is really reported as
		// unsigned (0).
		assertEquals(0, detail.intent.getIntExtra("signed", 1));

		// Result code 4 with return "true" from the detail screen makes the search screen finish
		// with code 2 and forward the same extra.
		shadowOf(screen).receiveResult(detail.intent, 4, new Intent().putExtra("return", "true"));
		assertTrue(screen.isFinishing());
		assertEquals(2, shadowOf(screen).getResultCode());
		assertEquals("true", shadowOf(screen).getResultIntent().getStringExtra("return"));
	}

	@Test
	public void theMapIconOpensTheMapSearch() throws Exception {
		screen.findViewById(R.id.right_button).performClick();
		ShadowActivity.IntentForResult map = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CloudSearchActivity.class.getName(), map.intent.getComponent().getClassName());
		assertEquals(ClinicSearchActivity.REQUEST_CODE_CLINIC_BY_MAP, map.requestCode);

		// Built from the intent the search screen made, so the map screen starts as it would from
		// there; its own map button is hidden.
		Activity cloud = Robolectric.buildActivity(CloudSearchActivity.class, map.intent).setup().get();
		assertEquals(View.GONE, cloud.findViewById(R.id.right_button).getVisibility());
		((EditText) cloud.findViewById(R.id.search_edit)).setText("康美");
		ListView rows = cloud.findViewById(R.id.clinic_list_view);
		// A keyword alone, with no city picked, is enough for the map screen to list one matching
		// clinic.
		Accounts.await(() -> rows.getAdapter().getCount() == 1);
	}
}
