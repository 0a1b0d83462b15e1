/*
 * Tests MyDataActivity and the single-field screens it opens, end to end against the test server.
 * setUp registers a doctor and runs QueryCurrentDoctor synchronously, so the local row and the
 * cached current doctor exist, and withDoctor sends that cached doctor as the "doctor" extra. Each
 * change is followed to the server through Mine.onServer and to the local copies through Laoye and
 * UserInfoCache. Accounts.await covers uploads that finish later. Refusals are checked by the
 * field error or toast, by the screen staying open, and by the server keeping the old value.
 */
package com.bigdata.medical.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.User;
import com.bigdata.medical.runnable.QueryCurrentDoctor;
import com.bigdata.medical.ui.HospitalActivity;
import com.bigdata.medical.ui.JobTitleActivity;
import com.bigdata.medical.ui.MyDataActivity;
import com.bigdata.medical.ui.NameActivity;
import com.bigdata.medical.ui.SkillAndCVActivity;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J55 my profile field by field (MyDataActivity and the screens it opens), and its rules. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private User me;
	private long id;

	/** The signed-in doctor's profile as the app stores it (local row and cache). */
	@Before
	public void setUp() throws Exception {
		me = Mine.signIn();
		id = Long.parseLong(me.getId());
		// Runs synchronously so the cached doctor exists before withDoctor reads it.
		new QueryCurrentDoctor(id, App.mApp, new Handler(Looper.getMainLooper())).run();
	}

	private Intent withDoctor(Class<?> screen) {
		return new Intent(App.mApp, screen).putExtra("doctor", UserInfoCache.getInstance().getCur_doc());
	}

	@Test
	public void nameJobTitleAndAvatarReachTheServerAndTheLocalCopies() throws Exception {
		Activity my = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		// A new doctor's name starts as the account's user name.
		assertEquals(me.getUsername(), ((TextView) my.findViewById(R.id.name)).getText().toString());
		my.findViewById(R.id.xinmin_lin).performClick();
		Intent toName = shadowOf(my).getNextStartedActivity();

		// The name screen is built from the exact intent MyDataActivity started, so its extras are
		// kept.
		Activity name = Robolectric.buildActivity(NameActivity.class, toName).setup().get();
		((EditText) name.findViewById(R.id.edit_name)).setText(" 王医生 ");
		name.findViewById(R.id.right_button).performClick();
		Accounts.await(name::isFinishing);
		assertEquals("修改成功", Accounts.toast());
		assertEquals("王医生", Mine.onServer(me.getId()).doctor_name);
		assertEquals("王医生", Laoye.getCurrentDoctorById(id).doctor_name);
		assertEquals("王医生", UserInfoCache.getInstance().getUser().getDoctorname());

		Activity title = Robolectric.buildActivity(JobTitleActivity.class, withDoctor(JobTitleActivity.class)).setup().get();
		ListView list = title.findViewById(R.id.mydata_list);
		// populateItems lays out the rows so that getChildAt can reach them. Tapping row 3 saves
		// 主任医师 and finishes the screen, with no separate save button.
		shadowOf(list).populateItems();
		list.getChildAt(3).findViewById(R.id.text_mydata).performClick();
		Accounts.await(title::isFinishing);
		assertEquals("主任医师", Mine.onServer(me.getId()).doctor_position);
		assertEquals("主任医师", UserInfoCache.getInstance().getCur_doc().doctor_position);

		// avatar: the sheet's camera choice, the photo, then the 150x150 crop
		my = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		my.findViewById(R.id.ln_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_photo).performClick();
		Intent camera = shadowOf(my).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A null result intent is enough, since RESULT_OK alone moves the flow on to cropping.
		shadowOf(my).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(my).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(150, crop.getIntExtra("outputX", 0));
		// The bitmap matches the requested 150x150 crop size.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(my).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// After upload, the server's image becomes an http URL, while the cached doctor's image
		// ends with the id plus "_tempportrait.jpg". Both are awaited because the upload finishes
		// later.
		Accounts.await(() -> Mine.onServer(me.getId()).doctor_image.startsWith("http"));
		Accounts.await(() -> "修改成功".equals(Accounts.toast()) && UserInfoCache.getInstance().getCur_doc().doctor_image.endsWith(me.getId() + "_tempportrait.jpg"));
	}

	@Test
	public void emptyNameOrHospitalIsRefusedOnTheScreen() throws Exception {
		Activity name = Robolectric.buildActivity(NameActivity.class, withDoctor(NameActivity.class)).setup().get();
		EditText field = name.findViewById(R.id.edit_name);
		// Text of only spaces is refused.
		field.setText("   ");
		name.findViewById(R.id.right_button).performClick();
		assertEquals("姓名输入为空", field.getError().toString());

		Activity hospital = Robolectric.buildActivity(HospitalActivity.class, withDoctor(HospitalActivity.class)).setup().get();
		field = hospital.findViewById(R.id.edit_name);
		// HospitalActivity uses the edit_name id for its hospital field.
		field.setText("");
		hospital.findViewById(R.id.right_button).performClick();
		assertEquals("医院输入为空", field.getError().toString());

		// Waiting and draining the looper gives any save started by the refused taps time to show
		// before the server is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(name.isFinishing() || hospital.isFinishing());
		assertEquals(me.getUsername(), Mine.onServer(me.getId()).doctor_name);
	}

	@Test
	public void genderOpensTickedAsStoredAgeIsPickedFrom20To69AndBirthdayFrom1970ToThisYear() throws Exception {
		Activity my = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		my.findViewById(R.id.gendar_lin).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The gender dialog opens with female ticked for a newly registered doctor.
		assertTrue(((RadioButton) dialog.findViewById(R.id.female)).isChecked());
		((RadioButton) dialog.findViewById(R.id.male)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Male is stored as doctor_gender 1.
		Accounts.await(() -> Mine.onServer(me.getId()).doctor_gender == 1);
		my.findViewById(R.id.gendar_lin).performClick();
		// Reopening the dialog ticks male, so it reads the saved value.
		assertTrue(((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.male)).isChecked());

		my.findViewById(R.id.age).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker tens = dialog.findViewById(R.id.numberPicker1), units = dialog.findViewById(R.id.numberPicker2);
		// Age is picked as a tens digit from 2 to 6 and a units digit from 0 to 9, which gives 20
		// to 69. Tens 4 and units 7 make 47.
		assertEquals(2, tens.getMinValue());
		assertEquals(6, tens.getMaxValue());
		assertEquals(0, units.getMinValue());
		assertEquals(9, units.getMaxValue());
		tens.setValue(4);
		units.setValue(7);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The age text updates once the looper runs after OK, while the server value is awaited.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("47", ((TextView) my.findViewById(R.id.age)).getText().toString());
		Accounts.await(() -> Integer.valueOf(47).equals(Mine.onServer(me.getId()).doctor_age));

		my.findViewById(R.id.birth_lin).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker year = dialog.findViewById(R.id.numberPicker1), month = dialog.findViewById(R.id.numberPicker2),
				day = dialog.findViewById(R.id.numberPicker3);
		// Years run from 1970 to the current year, months up to 12 and days up to 31.
		assertEquals(1970, year.getMinValue());
		assertEquals(Utils.getcurrentYear(), year.getMaxValue());
		assertEquals(12, month.getMaxValue());
		assertEquals(31, day.getMaxValue());
		year.setValue(1985);
		month.setValue(3);
		day.setValue(17);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Month and day are padded to two digits, so 3 and 17 become "1985-03-17".
		assertEquals("1985-03-17", ((TextView) my.findViewById(R.id.birth)).getText().toString());
		Accounts.await(() -> "1985-03-17".equals(Mine.onServer(me.getId()).doctor_birthday));
		// The birthday reaches the local row as well as the server.
		Accounts.await(() -> "1985-03-17".equals(Laoye.getCurrentDoctorById(id).doctor_birthday));
	}

	@Test
	public void anEmptyIntroductionIsRefusedAndAWrittenOneIsSaved() throws Exception {
		Activity my = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		my.findViewById(R.id.skill_lin).performClick();
		Intent toSkill = shadowOf(my).getNextStartedActivity();
		Activity skill = Robolectric.buildActivity(SkillAndCVActivity.class, toSkill).setup().get();
		EditText text = skill.findViewById(R.id.text_comment);
		text.setText("");
		skill.findViewById(R.id.right_button).performClick();
		// An empty introduction is refused by a toast rather than a field error, and the screen
		// stays open.
		assertEquals("内容不能为空", Accounts.toast());
		assertFalse(skill.isFinishing());

		text.setText("即刻种植");
		skill.findViewById(R.id.right_button).performClick();
		assertTrue(skill.isFinishing());
		// Robolectric does not pass results between separately built activities, so the skill
		// screen's result is handed to MyDataActivity by hand. The server check that follows shows
		// the saved text reaching the server after that hand-over.
		shadowOf(my).receiveResult(toSkill, shadowOf(skill).getResultCode(), shadowOf(skill).getResultIntent());
		Accounts.await(() -> "即刻种植".equals(Mine.onServer(me.getId()).doctor_skill));
		// Only the skill changes; doctor_cv stays null.
		assertNull(Mine.onServer(me.getId()).doctor_cv);
	}

	@Test
	public void aChangeTheServerRefusesIsNotStored() throws Exception {
		// With the access token changed to "expired", the server refuses the save and the screen
		// shows the failure toast.
		me.setAccessToken("expired");
		Activity name = Robolectric.buildActivity(NameActivity.class, withDoctor(NameActivity.class)).setup().get();
		((EditText) name.findViewById(R.id.edit_name)).setText("李医生");
		name.findViewById(R.id.right_button).performClick();
		Accounts.await(() -> "修改失败".equals(Accounts.toast()));
		// A refused change keeps the screen open, and the local row keeps the old name.
		assertFalse(name.isFinishing());
		assertEquals(me.getUsername(), Laoye.getCurrentDoctorById(id).doctor_name);
	}
}
