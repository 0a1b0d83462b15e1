/*
 * Tests GroupActivity and GroupByPatientAndDoctorRunnable with a user signed in before each test
 * by Groups.signIn. screen opens a fresh activity and waits for its adapter, list finds the list
 * view, and shown reads each row's name and time text through Groups.rows as strings such as
 * "VIP(0)". The tests create and delete groups, check the toasts of the name rules, and check
 * member counts per group. groupsOf runs the runnable on its own thread to list the groups a
 * patient belongs to.
 */
package com.bigdata.medical.group;

import static com.bigdata.medical.account.Accounts.await;
import static com.bigdata.medical.account.Accounts.awaitToast;
import static com.bigdata.medical.group.Groups.rows;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.bigdata.medical.R;
import com.bigdata.medical.entity.GroupNameByPatientAndDoctorEntitiy;
import com.bigdata.medical.entity.GroupNameByPatientAndDoctorResultEntitiy;
import com.bigdata.medical.runnable.GroupByPatientAndDoctorRunnable;
import com.bigdata.medical.ui.GroupActivity;
import com.bigdata.medical.utils.UserInfoCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J19 (GroupActivity: list, create, delete), the name rules, counts per group, and the groups of a patient. */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest {
	@Before
	public void setUp() throws Exception {
		Groups.signIn();
	}

	static GroupActivity screen() throws Exception {
		GroupActivity a = Robolectric.buildActivity(GroupActivity.class).setup().get();
		// screen waits only for the adapter to exist, not for any rows.
		await(() -> list(a).getAdapter() != null);
		return a;
	}

	static ListView list(GroupActivity a) {
		return a.findViewById(R.id.activity_patient_list_view);
	}

	static List<String> shown(GroupActivity a) {
		return rows(list(a), R.id.weidu_listview_name, R.id.weidu_listview_time);
	}

	@Test
	public void createdGroupIsListedAndLongPressDeletesIt() throws Exception {
		// The controller is kept so the same activity can be paused and resumed later.
		ActivityController<GroupActivity> screen = Robolectric.buildActivity(GroupActivity.class).setup();
		GroupActivity a = screen.get();
		Groups.create(a, "VIP");
		// The number in parentheses is the member count, zero for a new group.
		await(() -> shown(a).equals(Collections.singletonList("VIP(0)")));

		// back from a group, a long press before the reload answers acts on the row shown
		screen.pause().resume();
		ListView list = list(a);
		// Calling the listener directly with a null view opens the delete dialog for row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.new_group_ok).performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A fresh screen reloads its list, so an empty result proves the delete was stored and not
		// only removed from the adapter.
		assertEquals(Collections.emptyList(), shown(screen()));
	}

	@Test
	public void emptyOverLongAndDuplicateNamesAreRefused() throws Exception {
		GroupActivity a = screen();
		// titleRight opens the new-group prompt and answer submits text to it; the two refusals
		// below are checked without waiting, so they appear synchronously.
		Groups.titleRight(a);
		Groups.answer("   ");
		assertEquals("分组名不能为空！", ShadowToast.getTextOfLatestToast());
		// Eleven characters are refused while the ten-character name below is accepted, so ten is
		// the longest name allowed.
		Groups.answer("abcdefghijk");
		assertEquals("分组名字数过多！", ShadowToast.getTextOfLatestToast());

		Groups.create(a, "abcdefghij");
		Groups.titleRight(a);
		Groups.answer("abcdefghij");
		// The duplicate check answers asynchronously, hence awaitToast.
		awaitToast("分组名不能重复！");
		// Only the first abcdefghij group exists.
		assertEquals(Collections.singletonList("abcdefghij(0)"), shown(screen()));
	}

	/** Two groups sharing one patient: each counts its own members, and the patient names both. */
	@Test
	public void eachGroupCountsItsMembersAndAPatientNamesHisGroups() throws Exception {
		// Each patient's id is the user id and the name joined by an underscore, the form groupsOf
		// is called with below.
		Groups.patients("Alice", "Bob", "Carol");
		GroupActivity a = screen();
		Groups.create(a, "VIP");
		Groups.create(a, "Family");
		await(() -> shown(a).size() == 2);
		// Alice and Bob go into VIP and only Alice into Family, which gives the counts 2 and 1.
		Groups.add(Groups.members(a, 0), "Alice", "Bob");
		Groups.add(Groups.members(a, 1), "Alice");
		assertEquals(Arrays.asList("VIP(2)", "Family(1)"), shown(screen()));

		String uid = UserInfoCache.getInstance().getUser().getId();
		// Alice is in both groups, listed in creation order; Carol, in no group, gives an empty
		// list.
		assertEquals(Arrays.asList("VIP", "Family"), groupsOf(uid + "_Alice"));
		assertEquals(Collections.singletonList("VIP"), groupsOf(uid + "_Bob"));
		assertEquals(Collections.emptyList(), groupsOf(uid + "_Carol"));
	}

	/** What GroupByPatientAndDoctorRunnable reports for a patient: his groups' names. */
	static List<String> groupsOf(String patient) throws Exception {
		List<Message> got = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		// The runnable runs on a new thread, so the test waits until the handler receives its
		// message on the main looper.
		new Thread(new GroupByPatientAndDoctorRunnable(h, patient)).start();
		await(() -> !got.isEmpty());
		// A what of -1 carries a GroupNameByPatientAndDoctorEntitiy, and every result in it must
		// belong to the patient asked about.
		assertEquals(-1, got.get(0).what);
		List<String> names = new ArrayList<>();
		for (GroupNameByPatientAndDoctorResultEntitiy g : ((GroupNameByPatientAndDoctorEntitiy) got.get(0).obj).getResult()) {
			assertEquals(patient, g.getPatient_id());
			names.add(g.getGroup_name());
		}
		return names;
	}
}
