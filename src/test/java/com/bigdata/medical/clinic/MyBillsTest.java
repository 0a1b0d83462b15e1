/*
 * Covers the my-bills screen reached from MineActivity. Bills come from Clinics.bill and are moved
 * to later states with ReplacementServer.billState, with a start time some minutes back so the
 * shown durations are predictable. page finds a tab's list fragment by the tag
 * FragmentPagerAdapter gives it and waits for the row count. row reduces a row to six texts plus
 * the names of its visible buttons. The tests check how each state reads on the unpaid and
 * finished tabs, the extras the pay and detail buttons send, the running timer, the bill detail
 * screen, and a cancel confirmed twice.
 */
package com.bigdata.medical.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.Bill;
import com.bigdata.medical.ui.BillDetailActivity;
import com.bigdata.medical.ui.EditRemindCase;
import com.bigdata.medical.ui.MineActivity;
import com.bigdata.medical.ui.MyAppointActivity;
import com.bigdata.medical.ui.PayDetailActivity;
import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import server.ReplacementServer;

/** J51 my bills: the two pages, each state as the rows show it, the running timer, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class MyBillsTest {
	private FragmentActivity screen;

	@Before
	public void setUp() throws Exception {
		Clinics.signIn();
	}

	/**
	 * Formats now minus min minutes in the default time zone; 62 gives a start 1 h 2 min back.
	 * PayDetailTest uses it as well.
	 */
	static String minutesAgo(long min) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - min * 60000));
	}

	private void open() throws Exception {
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.lin_myappointment).performClick();
		Intent it = shadowOf(mine).getNextStartedActivity();
		assertEquals(MyAppointActivity.class.getName(), it.getComponent().getClassName());
		screen = Robolectric.buildActivity(MyAppointActivity.class, it).setup().get();
	}

	/**
	 * "android:switcher:<pager id>:<position>" is the fragment tag FragmentPagerAdapter uses, so p
	 * 0 is the unpaid tab and 1 the finished one. The test selects tab 1 before reading it. A
	 * count of 0 settles first, as in the other tests.
	 */
	private ListView page(int p, int rows) throws Exception {
		ListView l = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + p)
				.getView().findViewById(R.id.myappoint_list_view);
		if (rows == 0) Accounts.settle();
		Accounts.await(() -> l.getAdapter().getCount() == rows);
		return l;
	}

	/** Texts of a row (clinic, time, type, duration, patient, status) and which buttons show. */
	private static List<String> row(ListView l, int i) {
		View v = l.getAdapter().getView(i, null, l);
		List<String> t = Clinics.texts(v).subList(0, 6);
		// The last entry joins the visible button names. "" means no button shows; a row showing
		// cancel and pay would read "cancelpay".
		t.add((v.findViewById(R.id.linear_cancel).getVisibility() == View.VISIBLE ? "cancel" : "")
				+ (v.findViewById(R.id.linear_pay).getVisibility() == View.VISIBLE ? "pay" : "")
				+ (v.findViewById(R.id.linear_detail).getVisibility() == View.VISIBLE ? "detail" : ""));
		return t;
	}

	@Test
	public void showsEachStateOnItsPage() throws Exception {
		// Five bills, one per state: b[0] stays freshly booked, and b[1] to b[4] are moved to
		// states 1 to 4 below.
		long[] b = new long[5];
		for (int i = 0; i < 5; i++) {
			b[i] = Clinics.bill("病人" + i);
		}
		// State 1 from 62 min back reads as a running 1 h 2 min. States 2 and 3 from 90 min back
		// read 1 h 30 min used, and state 4 from 150 min back reads 2 h 30 min.
		ReplacementServer.billState(b[1], 1, minutesAgo(62));
		ReplacementServer.billState(b[2], 2, minutesAgo(90));
		ReplacementServer.billState(b[3], 3, minutesAgo(90));
		ReplacementServer.billState(b[4], 4, minutesAgo(150));
		open();

		// States 0 to 3 fill four rows on the unpaid tab; only state 4 goes to the finished tab.
		ListView unpaid = page(0, 4);
		String day0 = row(unpaid, 0).get(1);
		// The time is shown to the minute, and each bill has a different day because freeDay moves
		// on with each booking.
		assertTrue(day0.matches("\\d{4}-\\d\\d-\\d\\d 10:00"));
		// A fresh booking shows an empty duration, its waiting status and only the cancel button.
		assertEquals(Arrays.asList("阳光口腔诊所", day0, "种植", "", "病人0", "等待计时", "cancel"), row(unpaid, 0));
		// The seconds are left open because the timer keeps counting between the fetch and this
		// check.
		assertTrue(row(unpaid, 1).get(3).matches("已用时:1时2分\\d+秒"));
		assertEquals(Arrays.asList("病人1", "手术中", ""), row(unpaid, 1).subList(4, 7));
		assertEquals(Arrays.asList("共用时:1时30分", "病人2", "手术结束", ""), row(unpaid, 2).subList(3, 7));
		// 2 h of seat A1 at 200, a nurse at 80, an implant at 6000
		assertEquals(Arrays.asList("共用时:1时30分", "病人3", "待付款:￥6480.0", "pay"), row(unpaid, 3).subList(3, 7));

		screen.findViewById(R.id.id_text_menu_finished).performClick();
		ListView paid = page(1, 1);
		assertEquals(Arrays.asList("共用时:2时30分", "病人4", "已完成  共付款:￥6480.0", "detail"), row(paid, 0).subList(3, 7));

		// Both detail and pay start PayDetailActivity for a result with the bill id; detail sends
		// paid 1 and pay sends paid 0.
		paid.getAdapter().getView(0, null, paid).findViewById(R.id.btn_detail).performClick();
		ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PayDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(b[4], detail.intent.getLongExtra("bill_id", 0));
		assertEquals(1, detail.intent.getIntExtra("paid", 0));
		// Row 3 holds the state 3 bill, the only one with a pay button.
		unpaid.getAdapter().getView(3, null, unpaid).findViewById(R.id.btn_pay).performClick();
		ShadowActivity.IntentForResult pay = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(b[3], pay.intent.getLongExtra("bill_id", 0));
		assertEquals(0, pay.intent.getIntExtra("paid", 1));
	}

	@Test
	public void aStartedBillShowsARunningTimer() throws Exception {
		ReplacementServer.billState(Clinics.bill("计时"), 1, minutesAgo(5));
		open();
		ListView l = page(0, 1);
		// the rows are laid out on the next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt reads the row the ListView has laid out, so the check sees that row being
		// redrawn rather than a freshly built one.
		TextView shown = l.getChildAt(0).findViewById(R.id.reserve_duration);
		String first = shown.getText().toString();
		assertTrue(first, first.matches("已用时:0时5分\\d+秒"));
		// ticks of the timer and the frames that redraw the row
		String next = first;
		// Up to 25 rounds of 200 ms real sleep plus 200 ms of looper time, about 5 s of wall time,
		// for the shown text to change.
		for (int i = 0; i < 25 && next.equals(first); i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			next = ((TextView) l.getChildAt(0).findViewById(R.id.reserve_duration)).getText().toString();
		}
		// The minute is still expected to read 5, since only a few seconds pass after a start 5
		// min back.
		assertTrue(next, next.matches("已用时:0时5分\\d+秒"));
		assertNotEquals(first, next);
	}

	@Test
	public void aRowOpensTheBillsDetail() throws Exception {
		long b = Clinics.bill("看详情");
		ReplacementServer.billState(b, 2, minutesAgo(90));
		open();
		ListView l = page(0, 1);
		// A click on the row body, not on a button, opens BillDetailActivity with the whole Bill
		// as a serializable extra.
		l.getAdapter().getView(0, null, l).findViewById(R.id.linear_bill_item).performClick();
		Intent it = shadowOf(screen).getNextStartedActivity();
		assertEquals(BillDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(b, ((Bill) it.getSerializableExtra("bill")).KeyId);

		ActivityController<BillDetailActivity> detail = Robolectric.buildActivity(BillDetailActivity.class, it).setup();
		Activity d = detail.get();
		TextView seat = d.findViewById(R.id.text_seat);
		// The seat text is filled in after a fetch, so its first non-empty value marks the screen
		// as loaded.
		Accounts.await(() -> seat.getText().length() > 0);
		assertEquals("1号椅位", seat.getText().toString());
		// The duration shows the booked 2 h, not the 90 min used. The implant and nurse show their
		// planned counts of 1, as Clinics.bill booked them.
		assertEquals(Arrays.asList("看详情", "16", "种植", "2时0分", "阳光口腔诊所", "士卓曼种植体1颗", "护士1人"),
				Arrays.asList(text(d, R.id.text_patient), text(d, R.id.text_teeth), text(d, R.id.text_type),
						text(d, R.id.text_duration), text(d, R.id.text_clinic), text(d, R.id.text_material), text(d, R.id.text_assist)));
		// 编辑 has no appointment of the calendar's to edit on this path: the editor closes
		d.findViewById(R.id.btn_edit).performClick();
		assertTrue(Robolectric.buildActivity(EditRemindCase.class, shadowOf(d).getNextStartedActivityForResult().intent).setup().get().isFinishing());
		detail.pause().stop().destroy(); // leaves EventBus, which outlives the test
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aConfirmedCancelRemovesTheBillOnceAndASecondIsRefused() throws Exception {
		// Two bills, so that a row is still left after one is removed and shows that the right one
		// went.
		long gone = Clinics.bill("取消"), kept = Clinics.bill("保留");
		open();
		ListView l = page(0, 2);
		// The same cancel view is clicked twice, opening two confirmation dialogs for one bill
		// before either is answered.
		View cancel = l.getAdapter().getView(0, null, l).findViewById(R.id.btn_cancel);
		cancel.performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals("确定删除订单？", ((TextView) first.findViewById(R.id.text_content)).getText().toString());
		cancel.performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		// Confirming both sends two cancels of the same bill. The first is expected to remove it
		// and the second to be refused with the toast below.
		first.findViewById(R.id.button_ok).performClick();
		second.findViewById(R.id.button_ok).performClick();

		Accounts.awaitToast("提交失败失败");
		// The unpaid tab reloads to the one kept bill, and row reads the same ListView l with its
		// new contents.
		page(0, 1);
		assertEquals("保留", row(l, 0).get(4));
		// getBillList(1) returns the raw JSON of unpaid bills. Matching "KeyId":<id> followed by a
		// comma keeps id 12 from matching inside 123.
		String left = HttpRequestClinicRelative.getBillList(1);
		assertFalse(left.contains("\"KeyId\":" + gone + ","));
		assertTrue(left.contains("\"KeyId\":" + kept + ","));
	}
}
