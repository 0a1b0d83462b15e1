/*
 * Drives DoctorSquareActivity under Robolectric. search types a name into the search box of a
 * freshly set-up activity and clicks search, and the tests then wait on the list adapter because
 * results arrive asynchronously. One test follows a found row through the add-friend click,
 * checking the local friend state, the row's changed buttons and the request the server holds for
 * the other doctor. The other test checks that a later search matching nobody empties an earlier
 * result without showing a toast.
 */
package com.bigdata.medical.doctor;

import static com.bigdata.medical.account.Accounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.User;
import com.bigdata.medical.ui.DoctorSquareActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J40: the doctor square finds doctors on the server and sends a friend request the other doctor
 * receives.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorSquareTest {

	/**
	 * Each call builds a new activity, so every search starts with an empty list; callers must
	 * wait on the adapter because the click only starts the query.
	 */
	private DoctorSquareActivity search(String text) {
		DoctorSquareActivity square = Robolectric.buildActivity(DoctorSquareActivity.class).setup().get();
		((EditText) square.findViewById(R.id.search_edit)).setText(text);
		square.findViewById(R.id.search).performClick();
		return square;
	}

	@Test
	public void findDoctorAndSendFriendRequest() throws Exception {
		// Both doctors are logged in once to obtain their User objects, then a signs in again so
		// the search and the request are made as a.
		String a = Doctors.register(), b = Doctors.register();
		User me = Doctors.login(a), other = Doctors.login(b);
		Doctors.login(a);
		final ListView list = (ListView) search(b).findViewById(R.id.doctor_list_view);
		// await polls until the asynchronous search has filled exactly one row for b's name.
		await(() -> list.getAdapter().getCount() == 1);
		// getView is called with no convertView, so the row is built fresh from the adapter's
		// current data.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(b, ((TextView) row.findViewById(R.id.doctor_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_add_doctor).getVisibility());

		row.findViewById(R.id.btn_add_doctor).performClick();
		// The toast text is the signal that the request call has finished.
		await(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()));
		// On the signed-in doctor's stored copy of the other doctor, is_open 0 is the waiting
		// state, the same state FriendRequestTest passes to Doctors.keep.
		assertEquals(0, Laoye.getDoctorById(Doctors.id(other)).is_open);
		// The row is rebuilt so that it reflects the adapter's updated data rather than the view
		// that was clicked.
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.btn_add_doctor).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.friend_wait).getVisibility());

		// the request is what the other doctor receives
		JSONArray got = new JSONObject(HttpRequest.getFriendMsg(other.getId())).getJSONArray("Result");
		// The server must hold exactly one notice, sent by me, with notification_status 0, the
		// unanswered state that FriendRequestTest moves to 1 or 2.
		assertEquals(1, got.length());
		assertEquals(Doctors.id(me), got.getJSONObject(0).getLong("doctor_id"));
		assertEquals(0, got.getJSONObject(0).getInt("notification_status"));
	}

	@Test
	public void searchWithNoMatchShowsNothing() throws Exception {
		String other = Doctors.register();
		Doctors.login(Doctors.register());
		DoctorSquareActivity square = search(other);
		ListView list = (ListView) square.findViewById(R.id.doctor_list_view);
		// The first search must show its row before the second search, otherwise the clearing
		// could not be observed.
		await(() -> list.getAdapter().getCount() == 1);
		// a later search that finds nobody clears the rows
		((EditText) square.findViewById(R.id.search_edit)).setText("nobody" + System.nanoTime());
		square.findViewById(R.id.search).performClick();
		// Accounts.settle is called before the checks because the absence of a toast cannot be
		// polled for.
		Accounts.settle();
		assertEquals(0, list.getAdapter().getCount());
		// an empty answer is no failure: no toast
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
