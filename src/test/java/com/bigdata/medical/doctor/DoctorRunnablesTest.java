/*
 * Runs QueryDoctor and QueryCurrentDoctor directly on the test thread against the test server and
 * collects every message they post to a main-looper Handler. The run helper clears the collected
 * list, runs the runnable synchronously and drains the main looper so posted messages are
 * delivered. It then insists on exactly one message, which each test inspects by its what code and
 * payload. Each test registers fresh doctors, so earlier tests leave nothing it depends on.
 */
package com.bigdata.medical.doctor;

import static com.bigdata.medical.doctor.Doctors.id;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bigdata.medical.App;
import com.bigdata.medical.db.User;
import com.bigdata.medical.entity.DoctorInfo;
import com.bigdata.medical.runnable.QueryCurrentDoctor;
import com.bigdata.medical.runnable.QueryDoctor;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The runnables with no caller: QueryDoctor finds doctors by name, QueryCurrentDoctor refreshes the
 * signed-in doctor's own profile (QueryPatientInfo and YiDuMessageDeleteRunnable run in MessagesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorRunnablesTest {
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages are copied with Message.obtain because the looper recycles the original
			// once handleMessage returns.
			got.add(Message.obtain(msg));
		}
	};

	private Message run(Runnable r) {
		got.clear();
		r.run();
		// Posted messages wait in the main looper queue until it is idled; without this step got
		// stays empty and the size check fails.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		return got.get(0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void queryDoctorFindsByName() throws Exception {
		// The searched name belongs to a doctor other than the signed-in one, because the second
		// register-and-login makes a different doctor current.
		String name = Doctors.register();
		Doctors.login(Doctors.register());
		Message m = run(new QueryDoctor(name, handler));
		// A found result comes back as what -1 with a List<DoctorInfo> payload, and one match is
		// expected for the freshly registered name.
		assertEquals(-1, m.what);
		List<DoctorInfo> found = (List<DoctorInfo>) m.obj;
		assertEquals(1, found.size());
		assertEquals(name, found.get(0).doctor_name);
	}

	@Test
	public void queryCurrentDoctorStoresOwnProfile() throws Exception {
		User me = Doctors.login(Doctors.register());
		// The hospital is changed on the server first, so the cached value checked after the query
		// can only have come from the server's answer.
		HttpRequest.UpdateDoctorInfo(me.getId(), "{\"doctor_hospital\":\"协和医院\"}");
		// For a known doctor the what code is 8, and the profile must then be in both
		// UserInfoCache and the library read through Laoye.
		assertEquals(8, run(new QueryCurrentDoctor(id(me), App.mApp, handler)).what);
		assertEquals("协和医院", UserInfoCache.getInstance().getCur_doc().doctor_hospital);
		assertEquals("协和医院", Laoye.getCurrentDoctorById(id(me)).doctor_hospital);
		// an unknown doctor leaves the profile alone
		assertEquals(0, run(new QueryCurrentDoctor(id(me) + 100000, App.mApp, handler)).what);
		// The cached doctor still has the signed-in id, so the what-0 answer for the unknown id
		// overwrote nothing.
		assertEquals(id(me), UserInfoCache.getInstance().getCur_doc().doctor_id);
	}
}
