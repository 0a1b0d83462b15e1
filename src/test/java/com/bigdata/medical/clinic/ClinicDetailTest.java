/*
 * Checks the clinic detail screen against the server. The screen loads a clinic's summary, hours,
 * contact details and seats, and offers signing only when the signed extra is 0. It passes the
 * clinic to the signing form, whose result decides whether the detail finishes. Every test signs
 * in first, and the screens fill asynchronously, so checks wait on Accounts.await or on a toast.
 */
package com.bigdata.medical.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.ui.ClinicDetailActivity;
import com.bigdata.medical.ui.SubmitSignActivity;
import com.bigdata.medical.utils.HttpRequestClinicRelative;
import com.bigdata.medical.utils.UserInfoCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** J50 clinic detail (summary, seats) and the application to sign with its protocol. */
@RunWith(RobolectricTestRunner.class)
public class ClinicDetailTest {

	@Before
	public void setUp() throws Exception {
		Clinics.signIn();
	}

	/**
	 * Waits until the business hours are non-empty, the sign that the detail has loaded.
	 */
	private static Activity detail(long clinic, int signed) throws Exception {
		Intent it = new Intent().putExtra("clinic_id", clinic).putExtra("signed", signed);
		Activity a = Robolectric.buildActivity(ClinicDetailActivity.class, it).setup().get();
		Accounts.await(() -> text(a, R.id.text_business_hours).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the summary line the screen shows from the server's ClinicSummary counts, so 3
	 * doctors and 12 appointments give 专家:3名, 预约量:12单.
	 */
	private static String summary(long clinic) throws Exception {
		JSONObject s = new JSONObject(HttpRequestClinicRelative.QueryClinicDetail(clinic)).getJSONObject("Result")
				.getJSONObject("ClinicSummary");
		return "专家:" + s.getLong("doctor_count") + "名, 预约量:" + s.getLong("appoint_count") + "单";
	}

	@Test
	public void showsTheClinicAndSignsItWithTheProtocol() throws Exception {
		// Read before signing, so the later comparison shows that signing changed the counts.
		String before = summary(1);
		Activity a = detail(1, 0);
		assertEquals("阳光口腔诊所", text(a, R.id.text_title));
		assertEquals("09:00-18:00", text(a, R.id.text_business_hours));
		assertEquals("010-65000001", text(a, R.id.text_clinic_phone));
		assertEquals("北京市朝阳区建国路88号", text(a, R.id.text_clinic_location));
		assertEquals(before, text(a, R.id.text_clinic_summary));
		assertEquals(Arrays.asList("1号椅位", "2号椅位"), Clinics.texts(a.findViewById(R.id.ll_indicator_host)));

		a.findViewById(R.id.right_button).performClick();
		// The sign button starts the form for a result, with the Clinic as a serializable extra.
		ShadowActivity.IntentForResult apply = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SubmitSignActivity.class.getName(), apply.intent.getComponent().getClassName());
		assertEquals(1L, ((Clinic) apply.intent.getSerializableExtra("clinic")).clinic_id);

		Activity sign = Robolectric.buildActivity(SubmitSignActivity.class, apply.intent).setup().get();
		assertEquals(UserInfoCache.getInstance().getCur_doc().doctor_name, text(sign, R.id.owner_name));
		assertEquals("阳光口腔诊所", text(sign, R.id.party_name));
		// The protocol text arrives later than the names, hence the wait.
		Accounts.await(() -> text(sign, R.id.owner_right).startsWith("诊所签约协议\n1. 签约医生"));

		sign.findViewById(R.id.text_submit).performClick();
		Accounts.awaitToast("签约成功");
		assertTrue(sign.isFinishing());
		Intent back = shadowOf(sign).getResultIntent();
		assertEquals("true", back.getStringExtra("return"));

		// Delivering the form's result back makes the detail finish with result code 4.
		shadowOf(a).receiveResult(apply.intent, shadowOf(sign).getResultCode(), back);
		assertTrue(a.isFinishing());
		assertEquals(4, shadowOf(a).getResultCode());
		assertFalse(before.equals(summary(1)));
		// A reopened detail for the signed clinic shows the updated summary.
		assertEquals(summary(1), text(detail(1, 1), R.id.text_clinic_summary));
	}

	@Test
	public void aSecondSigningIsRefusedAndTheDetailStays() throws Exception {
		// Signing clinic 2 directly first makes the form's submission a duplicate.
		HttpRequestClinicRelative.SignClinic(2);
		Activity a = detail(2, 0);
		a.findViewById(R.id.right_button).performClick();
		ShadowActivity.IntentForResult apply = shadowOf(a).getNextStartedActivityForResult();
		Activity sign = Robolectric.buildActivity(SubmitSignActivity.class, apply.intent).setup().get();
		sign.findViewById(R.id.text_submit).performClick();

		Accounts.awaitToast("您已签约该诊所");
		// A refused signing returns false, and the detail stays open.
		assertEquals("false", shadowOf(sign).getResultIntent().getStringExtra("return"));
		shadowOf(a).receiveResult(apply.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aSignedClinicOffersNoSigning() throws Exception {
		Activity a = detail(2, 1);
		assertEquals("康美齿科", text(a, R.id.text_title));
		assertEquals(Arrays.asList("1号椅位"), Clinics.texts(a.findViewById(R.id.ll_indicator_host)));
		// With signed = 1 the sign button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.right_button).getVisibility());
	}

	@Test
	public void anUnknownClinicFailsToLoad() throws Exception {
		// Clinic 99 is unknown and no signed extra is given, so the load fails with a toast.
		Robolectric.buildActivity(ClinicDetailActivity.class, new Intent().putExtra("clinic_id", 99L)).setup();
		Accounts.awaitToast("获取数据失败");
	}
}
