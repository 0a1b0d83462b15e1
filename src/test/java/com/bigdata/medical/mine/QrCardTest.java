package com.bigdata.medical.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.User;
import com.bigdata.medical.runnable.QueryCurrentDoctor;
import com.bigdata.medical.ui.ScanActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J57 my QR business card (ScanActivity): the card of the local profile, or a request to sync. */
@RunWith(RobolectricTestRunner.class)
public class QrCardTest {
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
		new QueryCurrentDoctor(d.doctor_id, App.mApp, new Handler(Looper.getMainLooper())).run();

		Activity card = Robolectric.buildActivity(ScanActivity.class).setup().get();
		assertEquals(d.doctor_name, ((TextView) card.findViewById(R.id.doctor_name)).getText().toString());
		assertEquals("种植科-医师", ((TextView) card.findViewById(R.id.doctor_position)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		assertEquals(500, qr.getWidth());
		int[] px = new int[500 * 500];
		qr.getPixels(px, 0, 500, 0, 0, 500, 500);
		for (int i = 0; i < px.length; i++) {
			// light modules are left transparent: read them against white paper
			px[i] = px[i] == 0 ? 0xffffffff : px[i];
		}
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, px)))).getText();
		assertEquals(me.getId(), text);
	}

	@Test
	public void withoutALocalProfileItAsksToSyncAndCloses() {
		Activity card = Robolectric.buildActivity(ScanActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请同步数据或更新个人资料后打开", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(card.isFinishing());
	}
}
