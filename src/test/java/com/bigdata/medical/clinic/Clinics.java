/*
 * Shared fixtures for the clinic tests. signIn starts the test server, registers and logs in a new
 * doctor and loads its profile. The other helpers read that doctor from UserInfoCache, so signIn
 * must run first in every test. patient, appoint and bill build on one another to put a patient
 * and a booked seat on the server. freeDay hands out distinct dates so bookings never overlap.
 * Inbox collects what runnables post, and texts flattens a view's strings for row comparisons.
 */
package com.bigdata.medical.clinic;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.AppointMsg;
import com.bigdata.medical.db.Assist;
import com.bigdata.medical.db.ClinicMaterial;
import com.bigdata.medical.db.User;
import com.bigdata.medical.runnable.QueryCurrentDoctor;
import com.bigdata.medical.runnable.SendAppointment;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.HttpRequestClinicRelative;
import com.bigdata.medical.utils.UserInfoCache;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test support: a doctor logged in through LoginActivity with its profile fetched as the app
 * does, patients and seat bookings (SendAppointment, the only way bills arise) on the server, a
 * Handler that keeps what runnables send, and the texts a view shows.
 */
final class Clinics {
	/**
	 * The one password every registered doctor gets, so that login can reuse it.
	 */
	static final String PASS = "secret1";
	/**
	 * Starts at System.nanoTime() % 5000, so separate JVMs begin at differing offsets. Each
	 * freeDay call takes the next value through incrementAndGet.
	 */
	private static final AtomicInteger DAY = new AtomicInteger((int) (System.nanoTime() % 5000));

	private Clinics() {
	}

	/** Registers and logs in a new doctor; its profile (cur_doc) is fetched with QueryCurrentDoctor. */
	static User signIn() throws Exception {
		TestServer.ensureStarted();
		String name = Accounts.register(Accounts.newPhone(), PASS);
		Accounts.login(name, PASS);
		User user = UserInfoCache.getInstance().getUser();
		// run() is called directly on this thread; the Inbox is only the handler the runnable
		// needs.
		new QueryCurrentDoctor(Long.parseLong(user.getId()), App.mApp, new Inbox()).run();
		return user;
	}

	/** A patient of the signed-in doctor, uploaded as the sync does; answers its ckeyid. */
	static String patient(String name) throws Exception {
		String ck = UUID.randomUUID().toString();
		JSONObject p = new JSONObject().put("ckeyid", ck).put("patient_name", name)
				.put("doctor_id", UserInfoCache.getInstance().getUser().getId());
		// The patient endpoint answers JSON whose Code is 200 on success; any other code fails
		// here rather than later inside a booking.
		assertEquals(200, new JSONObject(HttpRequest.SyncPost("patient", "add", p.toString())).getInt("Code"));
		return ck;
	}

	/** A day no other booking of this JVM uses, as yyyy-MM-dd. */
	static String freeDay() {
		Calendar c = Calendar.getInstance();
		// A fixed start year plus the counter; month 0 is January in Calendar. Because the counter
		// only grows, each call gets a later day than the one before.
		c.set(2031, 0, 1);
		c.add(Calendar.DAY_OF_YEAR, DAY.incrementAndGet());
		// %tF formats as yyyy-MM-dd, and Locale.ROOT keeps the digits ASCII.
		return String.format(Locale.ROOT, "%tF", c);
	}

	/**
	 * time is "yyyy-MM-dd HH:mm:ss" and hours may be fractional. Type and tooth are fixed values
	 * that the bill rows and the bill detail later show.
	 */
	static AppointMsg appoint(long clinic, String seat, String patient, String time, double hours) {
		AppointMsg a = new AppointMsg();
		a.clinic_id = clinic;
		a.doctor_id = Long.parseLong(UserInfoCache.getInstance().getUser().getId());
		a.seat_id = seat;
		a.patient_id = patient;
		a.appoint_time = time;
		a.duration = hours;
		a.appoint_type = "种植";
		a.tooth_position = "16";
		return a;
	}

	/**
	 * Signs clinic 1 and books its seat A1 for 2 h with a nurse and an implant, named as the
	 * clinic's lists name them: answers the bill id.
	 */
	static long bill(String patient) throws Exception {
		// Clinic 1 is signed before the booking so that the booking is made for a signed clinic.
		HttpRequestClinicRelative.SignClinic(1);
		AppointMsg a = appoint(1, "A1", patient(patient), freeDay() + " 10:00:00", 2);
		Assist nurse = new Assist();
		nurse.assist_id = 31;
		nurse.assist_name = "护士";
		nurse.plan_num = 1;
		a.assist.add(nurse);
		ClinicMaterial implant = new ClinicMaterial();
		implant.mat_id = 41;
		implant.mat_name = "士卓曼种植体";
		implant.plan_num = 1;
		a.material.add(implant);
		// A fresh Inbox for each bill keeps its messages apart from any Inbox the caller holds.
		Inbox in = new Inbox();
		Message m = in.run(new SendAppointment(a, in));
		assertEquals(-1, m.what);
		// On success obj holds the new bill id as a Long.
		return (Long) m.obj;
	}

	/** The texts of the TextViews in v, depth first. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A TextView subclass such as a Button or an EditText counts as one text, and its children
		// are not searched. Views that are neither TextView nor ViewGroup add nothing.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** A main-thread Handler keeping copies of the messages it gets. */
	static class Inbox extends Handler {
		final List<Message> got = new ArrayList<Message>();

		Inbox() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Android recycles the Message passed in once handleMessage returns, so a pooled copy
			// is kept instead.
			Message m = Message.obtain();
			m.copyFrom(msg);
			got.add(m);
		}

		/** Runs r on a worker thread as the app does and answers the next message. */
		Message run(Runnable r) throws Exception {
			// n indexes the first message this run may claim, so messages left over from earlier
			// runs are skipped.
			int n = got.size();
			new Thread(r).start();
			Accounts.await(() -> got.size() > n);
			return got.get(n);
		}
	}
}
