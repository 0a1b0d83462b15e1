/*
 * Covers the doctor library and doctor screens, using doctors registered and logged in through
 * Doctors. Doctors.keep is given a state per doctor: the library lists the two kept with 1 and
 * leaves out the one kept with 0. The library list filters by the search text, opens
 * DoctorInfoActivity on a click and deletes on a confirmed long press; its right button opens
 * DoctorSquareActivity. The info screens fetch a doctor that is not kept. DoctorDetailActivity
 * lists the signed-in doctor's patients transferred to that doctor and deletes one on a long
 * press.
 */
package com.bigdata.medical.doctor;

import static com.bigdata.medical.doctor.Doctors.id;
import static com.bigdata.medical.account.Accounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.User;
import com.bigdata.medical.entity.DoctorInfo;
import com.bigdata.medical.ui.DoctorDetailActivity;
import com.bigdata.medical.ui.DoctorFrientInfoActivity;
import com.bigdata.medical.ui.DoctorInfoActivity;
import com.bigdata.medical.ui.DoctorLibraryActivity;
import com.bigdata.medical.ui.DoctorSquareActivity;
import com.bigdata.medical.utils.Laoye;
import com.veltatix.mydb.in.DD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J39: the doctor library lists the accepted doctors, filters, opens and deletes them; the doctor
 * screens show a doctor and the patients transferred to that doctor.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorLibraryTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void libraryListsFiltersOpensAndDeletesAcceptedDoctors() throws Exception {
		// Each login replaces the signed-in user, so the fourth new doctor, logged in last, is the
		// one whose library the screen shows.
		String x = Doctors.register(), y = Doctors.register(), z = Doctors.register();
		User ux = Doctors.login(x), uy = Doctors.login(y), uz = Doctors.login(z);
		Doctors.login(Doctors.register());
		// x and y are kept with state 1 and z with 0; the count of 2 below shows that state 0 is
		// left out.
		Doctors.keep(id(ux), 1);
		Doctors.keep(id(uy), 1);
		Doctors.keep(id(uz), 0);
		DoctorLibraryActivity lib = Robolectric.buildActivity(DoctorLibraryActivity.class).setup().get();
		ListView list = (ListView) lib.findViewById(R.id.doctor_list_view);
		// a request still waiting is not in the library
		assertEquals(2, list.getAdapter().getCount());

		((EditText) lib.findViewById(R.id.search_edit)).setText(" " + x.toUpperCase() + " ");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// a friend's row offers no add button and no request state
		assertEquals(View.GONE, row.findViewById(R.id.btn_add_doctor).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.linear_status).getVisibility());
		// Position 0 is x, the only row left after filtering.
		list.performItemClick(row, 0, 0);
		Intent info = Shadows.shadowOf(lib).getNextStartedActivity();
		assertEquals(DoctorInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(x, text(Robolectric.buildActivity(DoctorInfoActivity.class, info).setup().get(), R.id.name));

		// A long press with a null view, then confirming the dialog, deletes x: Laoye no longer
		// finds it, and the filtered list empties.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertNull(Laoye.getDoctorById(id(ux)));
		assertEquals(0, list.getAdapter().getCount());
		// Clearing the filter brings back y, the one accepted doctor left.
		lib.findViewById(R.id.clear).performClick();
		assertEquals(1, list.getAdapter().getCount());

		lib.findViewById(R.id.right_button).performClick();
		assertEquals(DoctorSquareActivity.class.getName(),
				Shadows.shadowOf(lib).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void doctorScreensFetchADoctorNotInTheLibrary() throws Exception {
		String x = Doctors.register();
		// x exists on the server, but another doctor then logs in, so x is not in that doctor's
		// library.
		long xid = id(Doctors.login(x));
		Doctors.login(Doctors.register());
		final Activity info = Robolectric.buildActivity(DoctorInfoActivity.class,
				new Intent(App.mApp, DoctorInfoActivity.class).putExtra("doctor_id", xid)).setup().get();
		final Activity friend = Robolectric.buildActivity(DoctorFrientInfoActivity.class,
				new Intent(App.mApp, DoctorFrientInfoActivity.class).putExtra("doctor_id", xid)).setup().get();
		// Both screens load by the doctor_id extra, and await waits until each shows x's name.
		await(() -> x.equals(text(info, R.id.name)) && x.equals(text(friend, R.id.name)));
	}

	@Test
	public void doctorDetailListsPatientsTransferredToThatDoctor() throws Exception {
		User ux = Doctors.login(Doctors.register());
		User me = Doctors.login(Doctors.register());
		// keep returns the Doctor, which DoctorInfo wraps for the detail screen's extra.
		Doctor doctor = Doctors.keep(id(ux), 1);
		// Both patients belong to me. Only sent is transferred to ux, so the detail lists one row
		// marked as transferred.
		Patient mine = new Patient("李四", "13800000002", "", me.getId()), sent = new Patient("王五", "13800000003", "", me.getId());
		DD.saveSingle(mine);
		DD.saveSingle(sent);
		Laoye.TransferPatient(sent, id(ux));
		ActivityController<DoctorDetailActivity> screen = Robolectric.buildActivity(DoctorDetailActivity.class,
				new Intent(App.mApp, DoctorDetailActivity.class).putExtra("doctor", new DoctorInfo(doctor))).setup();
		Activity detail = screen.get();
		assertEquals(ux.getUsername(), text(detail, R.id.doctor_detail_name));
		ListView list = (ListView) detail.findViewById(R.id.doctor_detail_list_view);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王五", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
		assertEquals("已转诊", ((TextView) row.findViewById(R.id.text_itr_name)).getText().toString());

		// back from another screen, a long press deletes the patient
		screen.pause().resume();
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		// Accounts.confirm answers the confirmation dialog that the long press opens.
		Accounts.confirm();
		assertEquals(0, list.getAdapter().getCount());
		// The deleted patient stays in storage with is_sync set to -1 instead of being removed.
		assertEquals(-1, DD.get(Patient.class, null).stream().filter(p -> p.ckeyid.equals(sent.ckeyid)).findFirst().get().is_sync);
	}
}
