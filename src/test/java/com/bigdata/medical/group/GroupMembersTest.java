/*
 * Drives the group member screen under Robolectric. Each test starts signed in, with three
 * uploaded patients and one empty group, and opens that group's member screen. From there it works
 * the add screen, the search box, the removal mode of the management popup, and the rename and
 * delete dialogs. List reloads finish asynchronously, so checks go through await and settle. A
 * freshly built group list screen is used to read the member counts each change leaves behind.
 */
package com.bigdata.medical.group;

import static com.bigdata.medical.account.Accounts.await;
import static com.bigdata.medical.account.Accounts.awaitToast;
import static com.bigdata.medical.account.Accounts.settle;
import static com.bigdata.medical.group.Groups.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.ui.GroupActivity;
import com.bigdata.medical.ui.GroupAddPatientActivity;
import com.bigdata.medical.ui.GroupPatientActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J20 (GroupPatientActivity and its 管理 popup) and J21 (GroupAddPatientActivity). */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {
	/**
	 * Group list screen built in setUp; the second group is created on it, and the member screen
	 * is launched from it.
	 */
	GroupActivity groups;
	/**
	 * Kept as a controller rather than an activity so Groups.add can pause and resume it, which
	 * makes the member list reload.
	 */
	ActivityController<GroupPatientActivity> members;

	@Before
	public void setUp() throws Exception {
		// Must run before patients, which reads the signed-in user's id and uploads under that
		// login.
		Groups.signIn();
		Groups.patients("Alice", "Bob", "Carol");
		groups = GroupListTest.screen();
		Groups.create(groups, "VIP");
		// Creation has already shown its toast, but the list refills later, so row 0 is only
		// opened once exactly one row is shown.
		await(() -> GroupListTest.shown(groups).size() == 1);
		// Row 0 is the only group, and Groups.members returns only after the screen's list adapter
		// is set.
		members = Groups.members(groups, 0);
	}

	/**
	 * Member names as rendered, header rows skipped; empty while the adapter is not yet set.
	 */
	static List<String> shown(GroupPatientActivity a) {
		return rows((ListView) a.findViewById(R.id.introducer_info_list_view), R.id.text_name);
	}

	/**
	 * The wait compares the whole list in order, so want must be given in the order the member
	 * screen lists patients.
	 */
	void addAndReload(List<String> want, String... names) throws Exception {
		Groups.add(members, names);
		await(() -> shown(members.get()).equals(want));
	}

	@Test
	public void addScreenSendsTheCheckedPatientsAndLocksMembers() throws Exception {
		addAndReload(Arrays.asList("Alice", "Carol"), "Alice", "Carol");

		// The add screen is built from the intent the member screen just started, so it loads the
		// membership as it stands after the first add.
		Groups.manage(members.get(), R.id.button_add_patient);
		ActivityController<GroupAddPatientActivity> screen = Robolectric.buildActivity(GroupAddPatientActivity.class,
				shadowOf(members.get()).getNextStartedActivity()).setup();
		ListView list = Groups.addList(screen.get());
		// Member rows show the checkmark image and hide the checkbox, so only the one patient not
		// yet added can still be picked.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			boolean member = !((TextView) row.findViewById(R.id.text_name)).getText().toString().equals("Bob");
			assertEquals(member, row.findViewById(R.id.checkBox_iamgeview).getVisibility() == View.VISIBLE);
			assertEquals(member, row.findViewById(R.id.checkBox).getVisibility() == View.GONE);
		}
		// All three uploaded patients are listed, members included.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// coming back shows the first page again
		screen.pause().resume();
		// Still three rows after resume rather than more, so the reload replaces the page instead
		// of appending to it.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}

	@Test
	public void membersAreSearchedAndRemoved() throws Exception {
		GroupPatientActivity a = members.get();
		addAndReload(Arrays.asList("Alice", "Bob"), "Alice", "Bob");

		((EditText) a.findViewById(R.id.search_edit_name)).setText(" ALI");
		// The query has a leading space and upper case yet matches one member, so the filter trims
		// and ignores case.
		await(() -> shown(a).equals(Collections.singletonList("Alice")));
		// The sanchu button clears the search, and the list returns to both members.
		a.findViewById(R.id.sanchu).performClick();
		await(() -> shown(a).size() == 2);
		// clearing reloads twice, and a reload drops the checks: the second one lands first
		settle();

		// Remove mode from the popup gives each member row a visible checkbox.
		Groups.manage(a, R.id.button_remove_patient);
		ListView list = a.findViewById(R.id.introducer_info_list_view);
		// Adapter position 1 is the second member in the reloaded order.
		View bob = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, bob.findViewById(R.id.checkBox).getVisibility());
		((CompoundButton) bob.findViewById(R.id.checkBox)).setChecked(true);
		// In remove mode the title bar's right button removes the checked rows.
		Groups.titleRight(a);
		await(() -> shown(a).equals(Collections.singletonList("Alice")));
		// A newly built group list screen shows the group with one member left.
		assertEquals(Collections.singletonList("VIP(1)"), GroupListTest.shown(GroupListTest.screen()));
	}

	/** Renaming keeps the name rules and refuses another group's name; deleting closes the screen. */
	@Test
	public void groupIsRenamedUnderTheRulesAndDeleted() throws Exception {
		// The second group gives the rename a name that is already taken.
		Groups.create(groups, "Home");
		GroupPatientActivity a = members.get();
		Groups.manage(a, R.id.button_eidt_group_name);
		// The rename dialog opens filled with the current group name.
		assertEquals("VIP", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_group_name)).getText().toString());
		Groups.answer("");
		// An empty answer is refused at once with a toast, and the dialog stays open for the next
		// answer.
		assertEquals("分组名不能为空！", ShadowToast.getTextOfLatestToast());
		Groups.answer("Home");
		// The taken name is refused only after the request returns, so the toast has to be awaited
		// rather than read directly.
		awaitToast("操作失败，请检查网络连接！");
		Groups.answer(" Gold ");
		// A name that is accepted closes the dialog, and that closing is what the wait watches
		// for.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Surrounding spaces are trimmed before saving: " Gold " becomes "Gold" in the title and
		// in the list.
		assertEquals("Gold", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
		// Both groups show zero members because nothing was added in this test.
		assertEquals(Arrays.asList("Gold(0)", "Home(0)"), GroupListTest.shown(GroupListTest.screen()));

		Groups.manage(a, R.id.button_delete_group);
		// The delete confirmation reuses the new_group_ok button id as its confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.new_group_ok).performClick();
		// Deleting finishes the member screen, since its group no longer exists.
		await(a::isFinishing);
		assertEquals(Collections.singletonList("Home(0)"), GroupListTest.shown(GroupListTest.screen()));
	}
}
