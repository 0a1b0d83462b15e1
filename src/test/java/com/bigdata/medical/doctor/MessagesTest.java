/*
 * Tests the message centre with Robolectric against the test server. transferredToMe uploads a
 * patient with one case as other, sends me a transfer notice and a friend request, and leaves me
 * signed in. Tests then open MessageActivity on a chosen tab, or host ActivityMessageYiDu in a
 * bare FragmentActivity through host and wait for its list with readList. Push handling is checked
 * by delivering messages through App.mPushAgent and firing the resulting notification's intent.
 * Other tests cover a transferred patient missing from the server and a confirm button tapped
 * twice.
 */
package com.bigdata.medical.doctor;

import static com.bigdata.medical.doctor.Doctors.id;
import static com.bigdata.medical.account.Accounts.await;
import static com.bigdata.medical.account.Accounts.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.User;
import com.bigdata.medical.fragment.ActivityMessageYiDu;
import com.bigdata.medical.ui.DortorNewFriendActivity;
import com.bigdata.medical.ui.MessageActivity;
import com.bigdata.medical.ui.PatientDetailActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.google.gson.Gson;
import com.umeng.message.entity.UMessage;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J53: the transfer and system tabs of the messages centre. J54: the read messages open the
 * transferred patient (fetched with its cases) or the new friends, and are deleted by long press.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Filled by transferredToMe or by the test itself; other is always the sender.
	 */
	private User me, other;
	private Patient patient;

	/** other uploads a patient with a case, transfers it to me and asks me as a friend. */
	private void transferredToMe() throws Exception {
		me = Doctors.login(Doctors.register());
		other = Doctors.login(Doctors.register());
		// The patient is owned by other, so the transfer moves it from other to me; its ckeyid
		// links the case and the notice to it.
		patient = new Patient("赵六", "13800000004", "", other.getId());
		MedicalCase c = new MedicalCase("种植", patient.ckeyid, 1, "2025-03-01 09:00:00", "", "", 0, other.getId(), "");
		// Both uploads must answer Code 200, otherwise the transfer would name a patient the
		// server lacks.
		assertEquals("200", new JSONObject(HttpRequest.SyncPost("patient", "add", new Gson().toJson(patient))).getString("Code"));
		assertEquals("200", new JSONObject(HttpRequest.SyncPost("medicalcase", "add", new Gson().toJson(c))).getString("Code"));
		// The transfer targets me by numeric id, and the friend request that follows gives me a
		// second read message.
		assertEquals("200", new JSONObject(HttpRequest.sendTransferMsg(patient.ckeyid, id(me))).getString("Code"));
		Doctors.request(id(me));
		Doctors.login(me.getUsername());
	}

	private static String text(ListView l, int row, int id) {
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
	}

	private static FragmentActivity host() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// executePendingTransactions runs the add at once, so the fragment's views can be found
		// right after host returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActivityMessageYiDu()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	private static ListView readList(FragmentActivity host, final int rows) throws Exception {
		final ListView l = (ListView) host.findViewById(R.id.activity_message_listView_yidu);
		// readList waits for an exact row count, so callers can also use it to wait for a reload
		// that changes the count.
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
		return l;
	}

	@Test
	public void transferAndSystemTabs() throws Exception {
		transferredToMe();
		// The flag extra chooses the tab shown first.
		MessageActivity act = Robolectric.buildActivity(MessageActivity.class,
				new Intent(App.mApp, MessageActivity.class).putExtra("flag", MessageActivity.TAB_transfer)).setup().get();
		final ListView transfers = (ListView) act.findViewById(R.id.msg_transfer_list);
		await(() -> transfers.getAdapter() != null && transfers.getAdapter().getCount() == 1);
		assertEquals(other.getUsername(), text(transfers, 0, R.id.sender_name));
		assertEquals(other.getUsername() + "向您转诊了患者赵六", text(transfers, 0, R.id.msg_content));
		// Only a non-empty timestamp is checked, since its value depends on when the server stored
		// the notice.
		assertTrue(text(transfers, 0, R.id.timestamp).length() > 0);

		// Switching tabs by tag shows the system list, which needs its own wait.
		act.getTabHost().setCurrentTabByTag(MessageActivity.TAB_system);
		final ListView system = (ListView) act.findViewById(R.id.msg_system_list);
		await(() -> system.getAdapter() != null && system.getAdapter().getCount() > 0);
		assertEquals("系统管理员", text(system, 0, R.id.sender_name));
		assertEquals("欢迎使用，请先完善个人资料。", text(system, 0, R.id.msg_content));
		// laid out again, the list hands its row back for reuse
		((BaseAdapter) system.getAdapter()).notifyDataSetChanged();
		// The test waits for the layout pass and then reads child 0, to check that a row bound
		// through a reused view still shows the right sender.
		await(() -> !system.isLayoutRequested());
		assertEquals("系统管理员", ((TextView) system.getChildAt(0).findViewById(R.id.sender_name)).getText().toString());
	}

	/** App's push handlers: a custom message is toasted, a tapped notification opens the messages. */
	@Test
	public void pushedMessagesReachApp() throws Exception {
		UMessage custom = new UMessage(), notice = new UMessage();
		custom.custom = "您有新的转诊";
		// A custom payload delivered to the app's handlers is expected to become a toast with the
		// same text.
		App.mPushAgent.deliver(custom);
		awaitToast("您有新的转诊");
		notice.title = "新消息";
		notice.text = "您有一条新消息";
		// A message with a title and text becomes a system notification instead; the first one
		// posted is taken below.
		App.mPushAgent.deliver(notice);
		NotificationManager nm = (NotificationManager) App.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
		// Sending the content intent does what a tap would do; the activity it starts must be
		// MessageActivity.
		shown.contentIntent.send();
		await(() -> Shadows.shadowOf(App.mApp).peekNextStartedActivity() != null);
		assertEquals(MessageActivity.class.getName(),
				Shadows.shadowOf(App.mApp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void readMessagesOpenTransferredPatientAndNewFriends() throws Exception {
		transferredToMe();
		FragmentActivity host = host();
		// There are two read messages, the transfer and the friend request.
		ListView l = readList(host, 2);
		// newest first
		assertEquals("新增好友", text(l, 0, R.id.yidu_listview_name));
		assertEquals("新增患者", text(l, 1, R.id.yidu_listview_name));

		// Position 1 is the transfer row, which fetches the patient and its cases before
		// PatientDetailActivity starts.
		l.performItemClick(null, 1, 0);
		await(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
		Intent detail = Shadows.shadowOf(host).getNextStartedActivity();
		assertEquals(PatientDetailActivity.class.getName(), detail.getComponent().getClassName());
		// the patient, now mine, and its case were stored
		Patient p = DD.get(Patient.class, new SelectInfo().selection("ckeyid=?").selectionArgs(patient.ckeyid)).get(0);
		// The stored patient now names me as its doctor.
		assertEquals(me.getId(), p.doctor_id);
		assertEquals(1, DD.get(MedicalCase.class, new SelectInfo().selection("patient_id=?").selectionArgs(patient.ckeyid)).size());
		// The captured intent must be enough to set up PatientDetailActivity without error.
		assertNotNull(Robolectric.buildActivity(PatientDetailActivity.class, detail).setup().get());

		// coming back reloads the list; a tap before the answer opens the row still shown
		host.getSupportFragmentManager().findFragmentById(android.R.id.content).onResume();
		// The click reaches the old row 0 before the reload answers and must still open
		// DortorNewFriendActivity.
		l.performItemClick(null, 0, 0);
		assertEquals(DortorNewFriendActivity.class.getName(),
				Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// The reload still ends with both messages.
		readList(host, 2);
	}

	@Test
	public void patientMissingOnServerIsReported() throws Exception {
		me = Doctors.login(Doctors.register());
		Doctors.login(Doctors.register());
		// The transfer names a patient id that was never uploaded, so opening the notice cannot
		// fetch a patient.
		HttpRequest.sendTransferMsg("nobody_1", id(me));
		Doctors.login(me.getUsername());
		ListView l = readList(host(), 1);
		// Tapping the only row starts the fetch, and the failure is reported by toast.
		l.performItemClick(null, 0, 0);
		await(() -> "获取患者失败!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void longPressDeletesReadMessage() throws Exception {
		transferredToMe();
		FragmentActivity host = host();
		ListView l = readList(host, 2);
		// The listener is called directly with a null view to open the confirm dialog for row 0,
		// the friend message.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.new_group_ok);
		// a second tap before the answer asks to delete a message already gone: refused
		ok.performClick();
		ok.performClick();
		// The second delete is refused, and that refusal shows up as this toast.
		await(() -> "网络异常，请稍候再试！".equals(ShadowToast.getTextOfLatestToast()));
		// Only the transfer row remains, so exactly one delete took effect, and the dialog has
		// closed.
		l = readList(host, 1);
		assertEquals("新增患者", text(l, 0, R.id.yidu_listview_name));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
