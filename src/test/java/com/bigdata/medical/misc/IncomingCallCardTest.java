/*
 * Tests the incoming-call card from BaseService. The test stores an introducer, a patient with a
 * case and a CT record, and two patients with missing data, then creates the service. It sets call
 * states on ShadowTelephonyManager and drains the main looper so the listener's work runs. It then
 * reads the FloatView cards attached to the window manager. cards collects those views from the
 * shadow window manager, and text reads one TextView of a card.
 */
package com.bigdata.medical.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.service.BaseService;
import com.bigdata.medical.widget.FloatView;
import com.veltatix.mydb.in.DD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * J62: while a stored patient's number rings, the service that starts with the app shows the
 * patient card over other apps; when the line goes idle the card is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallCardTest {

	private static List<FloatView> cards() {
		List<FloatView> cards = new ArrayList<FloatView>();
		// The shadow of the window manager lists every view currently added to it.
		ShadowWindowManagerImpl wm = Shadow.extract(App.mApp.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v instanceof FloatView) cards.add((FloatView) v);
		}
		return cards;
	}

	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	@Test
	public void ringingPatientNumberShowsCardAndIdleRemovesIt() {
		// The records are linked by id: patient to introducer through introducer_id, case to
		// patient through patient_id, and CT to both through patient_id and case_id.
		Introducer intr = new Introducer();
		intr.ckeyid = "intr-call";
		intr.intr_name = "李介绍";
		DD.saveSingle(intr);
		Patient p = new Patient();
		p.ckeyid = "pat-call";
		p.patient_name = "张来电";
		p.patient_phone = "13900000062";
		p.introducer_id = intr.ckeyid;
		DD.saveSingle(p);
		MedicalCase mc = new MedicalCase();
		mc.ckeyid = "case-call";
		mc.patient_id = p.ckeyid;
		mc.implant_time = "2025-03-01";
		mc.next_reserve_time = "2025-06-01 09:30";
		mc.creation_time = "2025-03-01 10:00:00";
		DD.saveSingle(mc);
		CT ct = new CT();
		ct.ckeyid = "ct-call";
		ct.patient_id = p.ckeyid;
		ct.case_id = mc.ckeyid;
		ct.ct_path = "/sdcard/ct/call.png";
		ct.creation_time = "2025-03-01 10:05:00";
		DD.saveSingle(ct);

		// a patient without a case, and one whose case was saved without times
		String[][] blanks = {{"pat-nocase", "王无病历", "13900000063"}, {"pat-notimes", "赵无时间", "13900000064"}};
		for (String[] b : blanks) {
			Patient q = new Patient();
			q.ckeyid = b[0];
			q.patient_name = b[1];
			q.patient_phone = b[2];
			q.introducer_id = intr.ckeyid;
			DD.saveSingle(q);
		}
		// This case has only its ids; its times stay unset.
		MedicalCase noTimes = new MedicalCase();
		noTimes.ckeyid = "case-notimes";
		noTimes.patient_id = "pat-notimes";
		DD.saveSingle(noTimes);

		// Only onCreate runs; the cards below appear without any start command.
		Robolectric.buildService(BaseService.class).create();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) App.mApp.getSystemService(Context.TELEPHONY_SERVICE));

		// A number that belongs to no stored patient shows no card.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cards().isEmpty());

		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, p.patient_phone);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, cards().size());
		View card = cards().get(0);
		assertEquals("张来电", text(card, R.id.text_uname));
		assertEquals("李介绍", text(card, R.id.text_introducer_name));
		assertEquals("2025-03-01", text(card, R.id.text_plant_time));
		assertEquals("2025-06-01 09:30", text(card, R.id.text_next_reserve_time));
		// The stored CT record makes the picture visible.
		assertEquals(View.VISIBLE, card.findViewById(R.id.image_ct).getVisibility());

		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cards().isEmpty());

		// the same card again: blank times and no picture, nothing kept from the call before
		for (String[] b : blanks) {
			phone.setCallState(TelephonyManager.CALL_STATE_RINGING, b[2]);
			shadowOf(Looper.getMainLooper()).idle();
			card = cards().get(0);
			// Name and introducer are joined into one string, so both fields are checked in one
			// assertion.
			assertEquals(b[1] + "李介绍", text(card, R.id.text_uname) + text(card, R.id.text_introducer_name));
			// Both time fields joined give an empty string, so each must be blank.
			assertEquals("", text(card, R.id.text_plant_time) + text(card, R.id.text_next_reserve_time));
			assertEquals(View.GONE, card.findViewById(R.id.image_ct).getVisibility());
			phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The first patient again shows the picture, so the GONE from the blank calls was not
		// kept.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, p.patient_phone);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, cards().get(0).findViewById(R.id.image_ct).getVisibility());
	}
}
