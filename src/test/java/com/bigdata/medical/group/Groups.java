/*
 * Shared steps that drive the app's own screens and sync code, so group tests start from real
 * state rather than hand-built rows. Each helper that opens a following screen reads the intent
 * the current activity started from its Robolectric shadow and builds that activity, so the click
 * that starts it must come first. Waits use Accounts.await because creates, adds and reloads
 * finish asynchronously. Rows are read by rendering each adapter position, so no layout pass is
 * needed.
 */
package com.bigdata.medical.group;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.TestServer;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.sync.SyncPatient;
import com.bigdata.medical.ui.GroupActivity;
import com.bigdata.medical.ui.GroupAddPatientActivity;
import com.bigdata.medical.ui.GroupPatientActivity;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.TitleBar;
import com.veltatix.mydb.in.DD;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared steps of the group tests: a doctor logged in on LoginActivity, his patients uploaded as the
 * sync does, groups made on GroupActivity, members added on GroupAddPatientActivity, rows as shown.
 */
final class Groups {
	/**
	 * Not instantiable; every helper is static.
	 */
	private Groups() {
	}

	/** Registers a doctor on the server and logs him in through LoginActivity. */
	static void signIn() throws Exception {
		// The server must be running before register can reach it.
		TestServer.ensureStarted();
		// The value register returns is handed straight to login together with the same password.
		Accounts.login(Accounts.register(Accounts.newPhone(), "secret1"), "secret1");
	}

	/** Stores patients of the doctor (own keys) and uploads them. */
	static void patients(String... names) {
		// Reads the signed-in user from UserInfoCache, so signIn must have run first.
		String uid = UserInfoCache.getInstance().getUser().getId();
		for (String n : names) {
			Patient p = new Patient(n, Accounts.newPhone(), "", uid);
			// The key joins the user id and the name, so uid "42" and name "N" give "42_N";
			// repeating a name for one doctor repeats the key.
			p.ckeyid = uid + "_" + n;
			DD.saveSingle(p);
		}
		// A failed upload stops the test here rather than surfacing later as a missing row.
		assertTrue(new SyncPatient().RunPost());
	}

	/**
	 * The same right button opens the create dialog on the group list, opens the management popup
	 * on the member screen and sends the picks on the add screen.
	 */
	static void titleRight(Activity a) {
		((TitleBar) a.findViewById(R.id.title_bar)).getRightButton().performClick();
	}

	/** Types name into the latest dialog's name field and presses its OK. */
	static void answer(String name) {
		// Only the most recently shown dialog is answered, so the dialog meant must be the last
		// one opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.new_group_name)).setText(name);
		d.findViewById(R.id.new_group_ok).performClick();
	}

	/** Makes a group on GroupActivity. */
	static void create(GroupActivity a, String name) throws Exception {
		// Clearing earlier toasts keeps a success toast from a previous create from satisfying
		// this wait.
		ShadowToast.reset();
		titleRight(a);
		answer(name);
		Accounts.awaitToast("创建成功！");
	}

	/** Opens a group row's member screen and waits for its list. */
	static ActivityController<GroupPatientActivity> members(GroupActivity a, int row) throws Exception {
		ListView list = a.findViewById(R.id.activity_patient_list_view);
		// The view argument is null, and the position counts header rows if the list has any.
		list.performItemClick(null, row, 0);
		ActivityController<GroupPatientActivity> c = Robolectric.buildActivity(GroupPatientActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		ListView rows = c.get().findViewById(R.id.introducer_info_list_view);
		// The adapter is set only after loading, so callers receive a screen whose list can
		// already be read.
		Accounts.await(() -> rows.getAdapter() != null);
		return c;
	}

	/** The add screen that 添加患者 of the 管理 popup opens. */
	static GroupAddPatientActivity addScreen(GroupPatientActivity members) {
		manage(members, R.id.button_add_patient);
		// The add screen is set up from the started intent; callers get the activity, not a
		// controller.
		return Robolectric.buildActivity(GroupAddPatientActivity.class, shadowOf(members).getNextStartedActivity()).setup().get();
	}

	/** Picks the named patients on the add screen, presses 添加 and returns to the member screen. */
	static void add(ActivityController<GroupPatientActivity> members, String... names) throws Exception {
		GroupAddPatientActivity a = addScreen(members.get());
		ListView list = addList(a);
		// Names that match no row are ignored, and a name given twice just checks the same box
		// again.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Arrays.asList(names).contains(((TextView) row.findViewById(R.id.text_name)).getText().toString())) {
				((CompoundButton) row.findViewById(R.id.checkBox)).setChecked(true);
			}
		}
		titleRight(a);
		// The add screen finishes once the add completes, so the wait marks the end of the
		// request.
		Accounts.await(a::isFinishing);
		// Pausing and resuming the member screen makes it reload, which is how the newly added
		// members appear.
		members.pause().resume();
	}

	static ListView addList(GroupAddPatientActivity a) {
		// The list is the first child of the view carrying that id, not that view itself.
		return (ListView) ((ViewGroup) a.findViewById(R.id.introducer_info_list_view)).getChildAt(0);
	}

	/** Presses one item of the 管理 popup of GroupPatientActivity. */
	static void manage(Activity a, int item) {
		titleRight(a);
		// The popup is found as the application's latest popup window, so the right button must
		// have just opened it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** Each shown row's texts of the given views, joined; header rows left out. */
	static List<String> rows(ListView list, int... ids) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter yields an empty list instead of failing, which lets callers poll before
		// loading ends.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder s = new StringBuilder();
			for (int id : ids) {
				// Texts are joined with no separator: the texts "A" and "(1)" give "A(1)".
				s.append(((TextView) row.findViewById(id)).getText());
			}
			out.add(s.toString());
		}
		return out;
	}
}
