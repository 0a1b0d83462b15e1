/*
 * Drives the sign-up screen against the test server, from the SMS code request through submission.
 * The main test then hands the registration result back to LoginActivity and follows it into
 * EditDoctorActivity. It checks the saved profile in three places: the local database,
 * UserInfoCache and the server's doctor record. The other tests cover the input checks made before
 * any request is sent, a wrong code, and a profile save made with a token the server never issued.
 */
package com.bigdata.medical.account;

import static com.bigdata.medical.account.Accounts.await;
import static com.bigdata.medical.account.Accounts.awaitToast;
import static com.bigdata.medical.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.ui.EditDoctorActivity;
import com.bigdata.medical.ui.LoginActivity;
import com.bigdata.medical.ui.RegisterActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.UserInfoCache;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** J02: registering with the SMS code from LoginActivity, then completing the profile. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * A fresh number for every test, so accounts made by earlier tests never collide with this
	 * one.
	 */
	private String phone;

	@Before
	public void setUp() {
		// Each test talks to the server, so it must be running before any screen sends a request.
		TestServer.ensureStarted();
		phone = Accounts.newPhone();
	}

	private Activity open() {
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/**
	 * Asks for a code and waits for the success toast. After that the server holds a code for the
	 * phone, readable through ReplacementServer.smsCode.
	 */
	private void getCode(Activity reg) throws Exception {
		type(reg, R.id.edit_phone, phone);
		type(reg, R.id.edit_user, "doc" + phone);
		reg.findViewById(R.id.btn_getcode).performClick();
		awaitToast("验证码已发送，请注意查收");
	}

	@Test
	public void registerWithCodeThenCompleteProfile() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		Activity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

		getCode(reg);
		// A granted request disables the button and starts its 60-second countdown, so the label
		// begins with the wait text.
		Button getcode = (Button) reg.findViewById(R.id.btn_getcode);
		assertFalse(getcode.isEnabled());
		assertTrue(getcode.getText().toString().startsWith("请等待60秒("));
		type(reg, R.id.edit_pass, "secret1");
		// The code is read back from the server rather than typed as a constant, so only the code
		// issued to this phone is accepted.
		type(reg, R.id.edit_code, ReplacementServer.smsCode(phone));
		reg.findViewById(R.id.register_submit).performClick();
		// The server answers asynchronously, so the test polls until the success dialog exists
		// before reading it.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注册成功", shadowOf(done).getMessage().toString());
		// Confirming the dialog is what closes the sign-up screen. Only then are the login flag
		// and the cached user checked.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(reg::isFinishing);
		assertTrue(SharePreferencesOperator.GetInstance().getLoginFlag(App.mApp));
		String id = UserInfoCache.getInstance().getUser().getId();
		assertEquals("doc" + phone, UserInfoCache.getInstance().getUser().getUsername());

		// back on the login screen the own doctor row is made and the profile editor opens
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		// Delivering RESULT_OK with the sign-up result makes the login screen start the profile
		// editor.
		Intent toEdit = shadowOf(login).getNextStartedActivity();
		assertEquals(EditDoctorActivity.class.getName(), toEdit.getComponent().getClassName());
		// Back on the editor brings no result: the login screen stays
		shadowOf(login).receiveResult(toEdit, Activity.RESULT_CANCELED, null);
		// A cancelled edit must leave the login screen open, so the user can still sign in by
		// hand.
		assertFalse(login.isFinishing());
		Activity edit = Robolectric.buildActivity(EditDoctorActivity.class, toEdit).setup().get();
		assertEquals(phone, ((EditText) edit.findViewById(R.id.phone)).getText().toString());
		type(edit, R.id.name, "王医生");
		type(edit, R.id.depat, "种植科");
		type(edit, R.id.degree, "硕士");
		type(edit, R.id.hospital, "口腔医院");
		type(edit, R.id.position, "主治医师");
		// right_button saves the profile. Its network call is asynchronous, so the test waits for
		// the editor to finish before passing its result on.
		edit.findViewById(R.id.right_button).performClick();
		await(edit::isFinishing);
		shadowOf(login).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// Only a saved profile finishes the login screen, with the extra "return" set to "true".
		assertTrue(login.isFinishing());
		assertEquals("true", shadowOf(login).getResultIntent().getStringExtra("return"));

		// The row is found by the cached user's id, which proves the saved profile landed in the
		// doctor row of the account that just signed up.
		Doctor local = DD.get(Doctor.class, new SelectInfo().selection("doctor_id = ?").selectionArgs(new String[] {id})).get(0);
		assertEquals("口腔医院", local.getDoctor_hospital());
		assertEquals("王医生", UserInfoCache.getInstance().getUser().getDoctorname());
		// A second read straight from the server confirms the save reached the server as well as
		// the local copy.
		JSONObject onServer = new JSONObject(HttpRequest.QueryDoctorByid(Long.parseLong(id))).getJSONArray("Result").getJSONObject(0);
		assertEquals("口腔医院", onServer.getString("doctor_hospital"));
		assertEquals("王医生", onServer.getString("doctor_name"));
	}

	@Test
	public void getCodeChecksPhoneAndUserName() {
		Activity reg = open();
		// Ten digits, one short of a mobile number, so the phone check rejects it before the user
		// name is looked at.
		type(reg, R.id.edit_phone, "1380013800");
		type(reg, R.id.edit_user, "doc");
		reg.findViewById(R.id.btn_getcode).performClick();
		assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_phone, phone);
		type(reg, R.id.edit_user, "");
		reg.findViewById(R.id.btn_getcode).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		// Both refusals happen before any request: the button stays enabled and the server has
		// issued no code for the phone.
		assertTrue(reg.findViewById(R.id.btn_getcode).isEnabled());
		assertEquals(null, ReplacementServer.smsCode(phone));
	}

	@Test
	public void submitNeedsCodeAndWarnsOfShortPassword() {
		Activity reg = open();
		type(reg, R.id.edit_phone, phone);
		type(reg, R.id.edit_user, "doc" + phone);
		// Five characters, one below the minimum. The warning fires when focus leaves the password
		// field, which is why focus is moved from edit_pass to edit_code.
		type(reg, R.id.edit_pass, "12345");
		reg.findViewById(R.id.edit_pass).requestFocus();
		reg.findViewById(R.id.edit_code).requestFocus();
		assertEquals("密码不能小于6个字符", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.register_submit).performClick();
		// Submitting without ever asking for a code is refused locally, so no account is created
		// and the login flag stays false.
		assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(SharePreferencesOperator.GetInstance().getLoginFlag(App.mApp));
	}

	@Test
	public void wrongCodeShowsTheServersRefusal() throws Exception {
		Activity reg = open();
		getCode(reg);
		type(reg, R.id.edit_pass, "secret1");
		String code = ReplacementServer.smsCode(phone);
		// This picks a code that cannot match: if the issued code is "000000" the test types
		// "000001", otherwise it types "000000".
		type(reg, R.id.edit_code, code.equals("000000") ? "000001" : "000000");
		reg.findViewById(R.id.register_submit).performClick();
		awaitToast("验证码错误");
		assertFalse(reg.isFinishing());
		// A refused code gives only a toast: no success dialog appears and the screen stays open.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void profileSaveWithUnknownTokenFails() throws Exception {
		// Registering and logging in give a real account. The token is then replaced with "stale",
		// which the server never handed out.
		Accounts.register(phone, "secret1");
		Accounts.login("doc" + phone, "secret1");
		UserInfoCache.getInstance().getUser().setAccessToken("stale");
		Doctor d = new Doctor();
		d.setDoctor_id(Long.parseLong(UserInfoCache.getInstance().getUser().getId()));
		Activity edit = Robolectric.buildActivity(EditDoctorActivity.class,
				new Intent(App.mApp, EditDoctorActivity.class).putExtra("doctor", d)).setup().get();
		// All five profile fields are filled, so the save reaches the server instead of stopping
		// at a local empty-field check.
		for (int id : new int[] {R.id.name, R.id.depat, R.id.degree, R.id.hospital, R.id.position}) {
			type(edit, id, "x");
		}
		edit.findViewById(R.id.right_button).performClick();
		// the app's own toast (utils.T) shows its text in a view of its own
		await(() -> ShadowToast.getLatestToast() != null);
		// The toast's view is a group whose first child is the TextView holding the message, so
		// the text is read from there and not from ShadowToast's text.
		assertEquals("修改失败", ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
		assertFalse(edit.isFinishing());
		JSONObject onServer = new JSONObject(HttpRequest.QueryDoctorByid(d.getDoctor_id())).getJSONArray("Result").getJSONObject(0);
		// The server's name for this doctor is still the registration user name, so the refused
		// save changed nothing there.
		assertEquals("doc" + phone, onServer.getString("doctor_name"));
	}
}
