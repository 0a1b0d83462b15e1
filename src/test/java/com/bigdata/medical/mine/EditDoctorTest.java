/*
 * Tests the full-profile forms EditDoctorActivity and LoginMyDataActivity against the test server.
 * setUp registers a fresh doctor and runs QueryCurrentDoctor synchronously, so Laoye has a local
 * doctor row, which withDoctor then sends as the "doctor" extra. Each save test fills fields, taps
 * the right button and waits for the screen to finish. It then checks the "return" result extra,
 * the server's copy through Mine.onServer, and the local copies.
 */
package com.bigdata.medical.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;
import com.bigdata.medical.runnable.QueryCurrentDoctor;
import com.bigdata.medical.ui.EditDoctorActivity;
import com.bigdata.medical.ui.LoginMyDataActivity;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J56 editing the full profile (EditDoctorActivity), and the full save of LoginMyDataActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditDoctorTest {
	private User me;
	private long id;

	@Before
	public void setUp() throws Exception {
		me = Mine.signIn();
		id = Long.parseLong(me.getId());
		// run() executes on this thread, so the local row exists before any screen opens.
		new QueryCurrentDoctor(id, App.mApp, new Handler(Looper.getMainLooper())).run();
	}

	private Intent withDoctor(Class<?> screen) {
		return new Intent(App.mApp, screen).putExtra("doctor", Laoye.getCurrentDoctorById(id));
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int field, String text) {
		((TextView) a.findViewById(field)).setText(text);
	}

	@Test
	public void theWholeProfileIsSavedAndReturnsTrue() throws Exception {
		Activity edit = Robolectric.buildActivity(EditDoctorActivity.class, withDoctor(EditDoctorActivity.class)).setup().get();
		type(edit, R.id.name, "赵医生");
		type(edit, R.id.depat, "种植科");
		type(edit, R.id.degree, "硕士");
		type(edit, R.id.hospital, "华西口腔医院");
		type(edit, R.id.position, "副主任医师");
		type(edit, R.id.certificate, "110");
		((CheckBox) edit.findViewById(R.id.is_verified)).setChecked(true);
		edit.findViewById(R.id.right_button).performClick();
		// The save goes through the server, so the test waits for the screen to finish instead of
		// asserting straight after the click.
		Accounts.await(edit::isFinishing);

		assertEquals("true", shadowOf(edit).getResultIntent().getStringExtra("return"));
		// Hospital, degree and certificate are checked on the server copy, the position on the
		// local row, and the name in the cached user.
		Doctor server = Mine.onServer(me.getId()), local = Laoye.getCurrentDoctorById(id);
		assertEquals("华西口腔医院", server.doctor_hospital);
		assertEquals("硕士", server.doctor_degree);
		assertEquals("110", server.doctor_certificate);
		// verification is the server's to grant
		assertEquals(0, server.doctor_is_verified);
		assertEquals("副主任医师", local.doctor_position);
		assertEquals("赵医生", UserInfoCache.getInstance().getUser().getDoctorname());
	}

	@Test
	public void theFirstEmptyFieldIsRefused() throws Exception {
		Activity edit = Robolectric.buildActivity(EditDoctorActivity.class, withDoctor(EditDoctorActivity.class)).setup().get();
		type(edit, R.id.depat, "种植科");
		type(edit, R.id.degree, "硕士");
		// A hospital of only a space is refused by name, so blank text counts as empty.
		type(edit, R.id.hospital, " ");
		edit.findViewById(R.id.right_button).performClick();
		assertEquals("医院输入为空", ((TextView) edit.findViewById(R.id.hospital)).getError().toString());
		// A refused save keeps the screen open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void loginMyDataSavesOnlyAFullProfile() throws Exception {
		Activity data = Robolectric.buildActivity(LoginMyDataActivity.class, withDoctor(LoginMyDataActivity.class)).setup().get();
		// With every field as loaded, the first refusal falls on the department.
		data.findViewById(R.id.right_button).performClick();
		assertEquals("科室输入为空", ((TextView) data.findViewById(R.id.depat)).getError().toString());

		type(data, R.id.depat, "正畸科");
		type(data, R.id.degree, "博士");
		type(data, R.id.hospital, "口腔医院");
		type(data, R.id.position, "主任医师");
		data.findViewById(R.id.right_button).performClick();
		Accounts.await(data::isFinishing);
		assertEquals("true", shadowOf(data).getResultIntent().getStringExtra("return"));
		assertEquals("正畸科", Mine.onServer(me.getId()).doctor_dept);
		// The save also refreshes the cached current doctor, not only the server.
		assertEquals("博士", UserInfoCache.getInstance().getCur_doc().doctor_degree);
	}
}
