/*
 * Runs clinic runnables the way the app does, on a worker thread posting to a Handler, and decodes
 * what they post. Each test starts with a new doctor who has signed clinic 1; setUp fetches that
 * clinic's seats and keeps seat A2. The message's what code gives the outcome: the tests expect -2
 * for the seat list, -1 for a booking or the implant list, -3 for a seat's day and 0 for a
 * refusal. obj carries JSON that Gson turns back into db types, or the new bill id after a
 * booking.
 */
package com.bigdata.medical.clinic;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.bigdata.medical.db.AppointMsg;
import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.db.ClinicAppointment;
import com.bigdata.medical.db.ClinicMaterial;
import com.bigdata.medical.db.Seat;
import com.bigdata.medical.runnable.QueryAppointmentByClinicAndSeat;
import com.bigdata.medical.runnable.QueryBillDetail;
import com.bigdata.medical.runnable.QueryClinicMaterial;
import com.bigdata.medical.runnable.QuerySeatList;
import com.bigdata.medical.runnable.SendAppointment;
import com.bigdata.medical.utils.HttpRequestClinicRelative;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Clinic runnables run as a caller would: booking a seat (SendAppointment, no caller here) as the
 * seat's day (QueryAppointmentByClinicAndSeat) then shows it, the clinic's implants
 * (QueryClinicMaterial, no caller), and a missing bill's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ClinicRunnablesTest {
	/**
	 * One inbox serves every run in a test. run() returns the first message that arrives after it
	 * starts, so runs must happen one at a time.
	 */
	private final Clinics.Inbox in = new Clinics.Inbox();
	private Clinic clinic;
	private Seat seat;

	@Before
	public void setUp() throws Exception {
		Clinics.signIn();
		HttpRequestClinicRelative.SignClinic(1);
		clinic = new Clinic();
		clinic.clinic_id = 1;
		// Only clinic_id is set on the Clinic, so QuerySeatList must need nothing else from it.
		Message m = in.run(new QuerySeatList(clinic, in));
		assertEquals(-2, m.what);
		List<Seat> seats = new Gson().fromJson(m.obj.toString(), new TypeToken<List<Seat>>() {
		}.getType());
		assertEquals(Arrays.asList("A1", "A2"), Arrays.asList(seats.get(0).seat_id, seats.get(1).seat_id));
		assertEquals(200.0, seats.get(0).seat_price, 0);
		// A2 is the seat the booking test reserves and later queries by day.
		seat = seats.get(1);
	}

	/**
	 * Each booking gets a new patient and one implant with mat_id 42 and a planned count of 2,
	 * which is why planting_quantity reads 2 in the day listing.
	 */
	private Message book(long clinic, String seat, String time, double hours) throws Exception {
		AppointMsg a = Clinics.appoint(clinic, seat, Clinics.patient("约椅位"), time, hours);
		ClinicMaterial implant = new ClinicMaterial();
		implant.mat_id = 42;
		implant.plan_num = 2;
		a.material.add(implant);
		return in.run(new SendAppointment(a, in));
	}

	@Test
	public void aBookedSeatShowsInItsDayAndIsNotBookedTwice() throws Exception {
		// A day no other booking in this JVM has used, so the day listing holds only this test's
		// booking.
		String day = Clinics.freeDay();
		Message booked = book(1, "A2", day + " 10:00:00", 2);
		assertEquals(-1, booked.what);

		Message m = in.run(new QueryAppointmentByClinicAndSeat(clinic, seat, day, in));
		assertEquals(-3, m.what);
		List<ClinicAppointment> l = new Gson().fromJson(m.obj.toString(), new TypeToken<List<ClinicAppointment>>() {
		}.getType());
		assertEquals(1, l.size());
		ClinicAppointment c = l.get(0);
		// booked.obj, the new bill id, must equal the listed KeyId, and status 0 marks a fresh
		// booking.
		assertEquals(Arrays.asList(booked.obj, day + " 10:00:00", "A2", 2.0, 2, 0),
				Arrays.asList(c.KeyId, c.appoint_time, c.seat_id, c.duration, c.planting_quantity, c.status));

		// 11:30 falls inside the 10:00 booking of 2 h (10:00 to 12:00), so the overlap is refused
		// with what 0.
		Message taken = book(1, "A2", day + " 11:30:00", 1);
		assertEquals(Arrays.asList(0, "该时段椅位已被预约"), Arrays.asList(taken.what, taken.obj));
		// 12:00 is exactly where the 2 h booking ends, so a start there is accepted: the end time
		// is not counted as taken.
		assertEquals(-1, book(1, "A2", day + " 12:00:00", 1).what);
	}

	@Test
	public void theClinicsImplantsAreListed() throws Exception {
		Message m = in.run(new QueryClinicMaterial(in));
		assertEquals(-1, m.what);
		List<ClinicMaterial> l = new Gson().fromJson(m.obj.toString(), new TypeToken<List<ClinicMaterial>>() {
		}.getType());
		assertEquals(2, l.size());
		assertEquals(Arrays.asList("士卓曼种植体", "诺贝尔种植体"), Arrays.asList(l.get(0).mat_name, l.get(1).mat_name));
	}

	@Test
	public void aMissingBillHasNoDetail() throws Exception {
		// An id far beyond any bill made here; what 0 is the failure code.
		assertEquals(0, in.run(new QueryBillDetail(in, 999999999L)).what);
	}
}
