/*
 * Exercises friend requests end to end through DortorNewFriendActivity and MessageActivity under
 * Robolectric. requested registers two doctors, sends a request from asker to me and leaves me
 * signed in. Each test then opens a screen, waits for rows with list, and reads or clicks rows
 * through text and view. status reads back from the server the notification_status of me's first
 * friend message, expected to become 1 on acceptance and 2 on rejection. The last test sends three
 * requests as me, lets two receivers answer, and checks the label and stored state for each of 0,
 * 1 and 2.
 */
package com.bigdata.medical.doctor;

import static com.bigdata.medical.doctor.Doctors.id;
import static com.bigdata.medical.account.Accounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.User;
import com.bigdata.medical.ui.DortorNewFriendActivity;
import com.bigdata.medical.ui.MessageActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J41: friend requests are accepted in the new-friends screen, approved or rejected in the friend
 * tab of the messages, and shown in their states 0/1/2 with the app's labels.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
	/**
	 * Set by requested or by the test itself; status reads me's messages, so me must be set first.
	 */
	private User asker, me;

	/** asker sends a request to me; me is signed in. */
	private void requested() throws Exception {
		// me is logged in first only to obtain its User; asker signs in next so the request is
		// sent as asker, then me signs in again to receive it.
		me = Doctors.login(Doctors.register());
		asker = Doctors.login(Doctors.register());
		Doctors.request(id(me));
		Doctors.login(me.getUsername());
	}

	private static ListView list(Activity a, int id) throws Exception {
		final ListView l = (ListView) a.findViewById(id);
		// Waits for an adapter that exists and is non-empty, so this helper is only for screens
		// expected to show rows.
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		return l;
	}

	private static String text(ListView l, int row, int id) {
		// A null convertView makes getView rebuild the row from the adapter's current data, so
		// text sees the updated state after a click.
		View v = l.getAdapter().getView(row, null, l);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View view(ListView l, int row, int id) {
		return l.getAdapter().getView(row, null, l).findViewById(id);
	}

	private long status() throws Exception {
		// Only the first friend message is read, since me receives a single request in these
		// tests.
		return new JSONObject(HttpRequest.getFriendMsg(me.getId())).getJSONArray("Result").getJSONObject(0)
				.getLong("notification_status");
	}

	@Test
	public void acceptRequestInNewFriends() throws Exception {
		requested();
		Activity act = Robolectric.buildActivity(DortorNewFriendActivity.class).setup().get();
		final ListView l = list(act, R.id.introducer_info_list_view);
		assertEquals(asker.getUsername(), text(l, 0, R.id.listview_item_textview_name));
		assertEquals(asker.getUsername() + "申请成为您的好友", text(l, 0, R.id.listview_item_textview_zhiwu));
		assertEquals("接受", text(l, 0, R.id.listview_item_button_num));
		view(l, 0, R.id.listview_item_button_num).performClick();
		// the requester is stored as my doctor and the list is loaded again
		await(() -> l.getAdapter().getCount() > 0 && "已接受".equals(text(l, 0, R.id.listview_item_textview_num)));
		// After acceptance asker is in me's library and the server status is 1.
		assertNotNull(Laoye.getDoctorById(id(asker)));
		assertEquals(1, status());
	}

	@Test
	public void approveRequestInMessages() throws Exception {
		requested();
		MessageActivity act = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView l = list(act, R.id.msg_friend_list);
		// The status label stays hidden while the request is unanswered.
		assertEquals(View.GONE, view(l, 0, R.id.msg_status).getVisibility());
		view(l, 0, R.id.btn_accept).performClick();
		await(() -> "好友通过成功".equals(ShadowToast.getTextOfLatestToast()));
		// getView builds a fresh row, so this text comes from the adapter's updated data after the
		// toast.
		assertEquals("已接受", text(l, 0, R.id.msg_status));
		assertEquals(1, status());
		// the requester became my introducer
		assertEquals(1, DD.get(Introducer.class, new SelectInfo().selection("intr_id=? and doctor_id=?")
				.selectionArgs(asker.getId(), me.getId())).size());
	}

	@Test
	public void rejectRequestInMessages() throws Exception {
		requested();
		MessageActivity act = Robolectric.buildActivity(MessageActivity.class).setup().get();
		view(list(act, R.id.msg_friend_list), 0, R.id.btn_reject).performClick();
		await(() -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, status());
		// A new MessageActivity loads from the server, which proves the rejected state is stored
		// there and not only in the first screen's adapter.
		ListView again = list(Robolectric.buildActivity(MessageActivity.class).setup().get(), R.id.msg_friend_list);
		assertEquals("已拒绝", text(again, 0, R.id.msg_status));
		// An answered request shows no accept button.
		assertEquals(View.GONE, view(again, 0, R.id.btn_accept).getVisibility());
	}

	@Test
	public void sentRequestStatesAreLabelled() throws Exception {
		me = Doctors.login(Doctors.register());
		// Three receivers are registered so that each friend state 0, 1 and 2 gets its own
		// request.
		User[] to = new User[3];
		for (int i = 0; i < 3; i++) {
			to[i] = Doctors.login(Doctors.register());
		}
		// me signs in again so that keep and request act as me.
		Doctors.login(me.getUsername());
		for (User u : to) {
			// the square keeps the doctor asked with state 0 (waiting)
			Doctors.keep(id(u), 0);
			Doctors.request(id(u));
		}
		// Each receiver answers as itself: to[1] approves and to[2] rejects, while to[0] stays
		// unanswered, so index i equals the expected state.
		Doctors.login(to[1].getUsername());
		HttpRequest.approveFriendMsg(id(me), id(to[1]));
		Doctors.login(to[2].getUsername());
		HttpRequest.rejectFriendMsg(id(me), id(to[2]));
		Doctors.login(me.getUsername());

		// Indexed by notification state, so labels[i] is the expected text for to[i].
		String[] labels = {"等待验证", "已通过", "被拒绝"};
		ListView msgs = list(Robolectric.buildActivity(MessageActivity.class).setup().get(), R.id.msg_friend_list);
		ListView fresh = list(Robolectric.buildActivity(DortorNewFriendActivity.class).setup().get(),
				R.id.introducer_info_list_view);
		// There is exactly one row per request me sent, in the order they were sent, which the
		// index-by-index checks below depend on.
		assertEquals(3, msgs.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(to[i].getUsername(), text(msgs, i, R.id.sender_name));
			assertEquals(labels[i], text(msgs, i, R.id.msg_status));
			assertEquals(View.GONE, view(msgs, i, R.id.btn_accept).getVisibility());
			assertEquals(labels[i], text(fresh, i, R.id.listview_item_textview_num));
			// the messages screen stores the answer on my copy of that doctor
			assertEquals(i, Laoye.getDoctorById(id(to[i])).is_open);
		}
	}
}
