/*
 * Exercises the screen that shows the signed-in doctor's QR business card. setUp signs in and
 * keeps the returned User. The first test edits the doctor record on the server, runs
 * QueryCurrentDoctor synchronously to pull it in, then opens ScanActivity and decodes the rendered
 * bitmap with ZXing to check that it encodes the user id. The second drives the account panel into
 * the profile editor, then checks that the saved profile reopens with the edits, exists once in
 * the local table and reaches the card. The third opens the card without that refresh and expects
 * a prompt whose positive button closes the screen.
 */
package com.bigdata.medical.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.StartExample;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;
import com.bigdata.medical.runnable.QueryCurrentDoctor;
import com.bigdata.medical.ui.EditDoctorActivity;
import com.bigdata.medical.ui.ScanActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J57 my QR business card (ScanActivity): the card of the local profile, or a request to sync. */
@RunWith(RobolectricTestRunner.class)
public class QrCardTest {
	/**
	 * The user from setUp; its id is both the server key of the doctor record and the text the QR
	 * code must carry.
	 */
	private User me;

	@Before
	public void setUp() throws Exception {
		me = Mine.signIn();
	}

	@Test
	public void theCardShowsTheProfileAndAQrCodeOfTheUserId() throws Exception {
		Doctor d = Mine.onServer(me.getId());
		d.doctor_hospital = "口腔医院";
		d.doctor_dept = "种植科";
		d.doctor_position = "医师";
		HttpRequest.UpdateDoctorInfo(me.getId(), new Gson().toJson(d));
		// run() is called directly on the test thread, so the server's new hospital, department
		// and position are fetched before ScanActivity is built below.
		new QueryCurrentDoctor(d.doctor_id, App.mApp, new Handler(Looper.getMainLooper())).run();

		Activity card = Robolectric.buildActivity(ScanActivity.class).setup().get();
		assertEquals(d.doctor_name, ((TextView) card.findViewById(R.id.doctor_name)).getText().toString());
		// The position line joins department and position with a hyphen, so "种植科" and "医师" become
		// "种植科-医师".
		assertEquals("种植科-医师", ((TextView) card.findViewById(R.id.doctor_position)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		assertEquals(500, qr.getWidth());
		// 500 × 500 = 250,000 ARGB ints, filled row by row with a stride of 500.
		int[] px = new int[500 * 500];
		qr.getPixels(px, 0, 500, 0, 0, 500, 500);
		// A transparent pixel is the int 0, which RGBLuminanceSource would read as black like a
		// dark module, so without this swap the code could not be decoded.
		for (int i = 0; i < px.length; i++) {
			// light modules are left transparent: read them against white paper
			px[i] = px[i] == 0 ? 0xffffffff : px[i];
		}
		// The pixels are turned into luminance, thresholded by HybridBinarizer and decoded; an
		// unreadable image throws, which fails the test.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, px)))).getText();
		assertEquals(me.getId(), text);
	}

	/** The account panel's user name: the editor saves the one local profile, which then opens filled and shows on the card. */
	@Test
	public void theProfileEditedFromTheAccountPanelIsFoundAgain() throws Exception {
		Activity home = StartExample.start();
		home.findViewById(R.id.right_button).performClick();
		home.findViewById(R.id.username).performClick();
		// The editor is built from the intent the home screen recorded, so it gets the same extras
		// the app would pass it.
		Activity edit = Robolectric.buildActivity(EditDoctorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Accounts.type(edit, R.id.name, "赵医生");
		Accounts.type(edit, R.id.hospital, "口腔医院");
		// Department, degree and position all get the same text; only the save is checked
		// afterwards, not these values.
		for (int field : new int[] {R.id.depat, R.id.degree, R.id.position}) {
			Accounts.type(edit, field, "种植");
		}
		edit.findViewById(R.id.right_button).performClick();
		// The editor finishing marks a completed save; the checks below depend on it.
		Accounts.await(edit::isFinishing);

		home.findViewById(R.id.username).performClick();
		Intent again = shadowOf(home).getNextStartedActivity();
		// Reopening the editor passes the stored profile as the "doctor" extra, so the saved
		// hospital must come back there.
		assertEquals("口腔医院", ((Doctor) again.getSerializableExtra("doctor")).doctor_hospital);
		// Exactly one row for this doctor_id shows that the save updated the one local profile
		// rather than adding a second row.
		assertEquals(1, DD.get(Doctor.class, new SelectInfo().selection("doctor_id = ?").selectionArgs(me.getId())).size());
		home.findViewById(R.id.scan).performClick();
		Activity card = Robolectric.buildActivity(ScanActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("赵医生", ((TextView) card.findViewById(R.id.doctor_name)).getText().toString());
	}

	@Test
	public void withoutALocalProfileItAsksToSyncAndCloses() {
		// This test runs no QueryCurrentDoctor, unlike the first one.
		Activity card = Robolectric.buildActivity(ScanActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请同步数据或更新个人资料后打开", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's effects are posted to the main looper, so it is drained before isFinishing
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(card.isFinishing());
	}
}
