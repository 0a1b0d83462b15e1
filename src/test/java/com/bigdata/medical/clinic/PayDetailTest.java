/*
 * Checks PayDetailActivity and ClinicSelectAssistActivity. setUp books one bill through
 * Clinics.bill and moves it to state 3 with a start 90 minutes back, the state MyBillsTest shows
 * as awaiting payment. charges opens the payment screen with the bill id and paid flag the bill
 * list would send, and waits until the seat charge shows. The tests check the charge breakdown,
 * that neither the screen's payment nor a direct PayBill run leaves the bill paid, that a paid
 * bill offers no payment, and how the assistant picker totals quantities and reports the choice.
 */
package com.bigdata.medical.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.account.Accounts;
import com.bigdata.medical.db.Assist;
import com.bigdata.medical.db.PayBillMsg;
import com.bigdata.medical.runnable.PayBill;
import com.bigdata.medical.ui.ClinicSelectAssistActivity;
import com.bigdata.medical.ui.PayDetailActivity;
import com.bigdata.medical.utils.HttpRequestClinicRelative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

/** J52 a bill's charges and its payment (left unpaid), and choosing assistants. */
@RunWith(RobolectricTestRunner.class)
public class PayDetailTest {
	private long bill;

	@Before
	public void setUp() throws Exception {
		Clinics.signIn();
		bill = Clinics.bill("付款人");
		ReplacementServer.billState(bill, 3, MyBillsTest.minutesAgo(90));
	}

	/**
	 * paid is 0 or 1 as the bill list sends it. A non-empty seat charge marks the fetch as done.
	 */
	private static Activity charges(long bill, int paid) throws Exception {
		Intent it = new Intent().putExtra("bill_id", bill).putExtra("paid", paid);
		Activity a = Robolectric.buildActivity(PayDetailActivity.class, it).setup().get();
		Accounts.await(() -> text(a, R.id.text_seat_money).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheChargesAndPaymentLeavesTheBillUnpaid() throws Exception {
		Activity a = charges(bill, 0);
		// 1.50 h is the 90 min used, while the seat charge is 2 h × 200 = 400 for the booked time;
		// 400 + 80 + 6000 = 6480.
		assertEquals(Arrays.asList("总时长：1.50小时", "总金额：6480.0元", "400.0元", "80.0元", "6000.0元"),
				Arrays.asList(text(a, R.id.text_sum_time), text(a, R.id.text_sum_money), text(a, R.id.text_seat_money),
						text(a, R.id.text_assist_money), text(a, R.id.text_material_money)));
		// No extra charges were added to this bill, so the extras list is empty.
		assertEquals(0, ((ListView) a.findViewById(R.id.list_extra)).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.btn_paid).getVisibility());

		a.findViewById(R.id.btn_pay).performClick();
		AlertDialog dg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择支付方式", shadowOf(dg).getTitle().toString());
		// The payment option inside the chooser dialog; it must end in the toast below and leave
		// the screen open.
		dg.findViewById(R.id.linear_pay).performClick();
		assertEquals("微信支付不可用，订单未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// the payment confirmation is refused as well: the bill stays to be paid
		Clinics.Inbox in = new Clinics.Inbox();
		PayBillMsg msg = new PayBillMsg();
		msg.bill_id = bill;
		msg.bill_money = 6480;
		// PayBill runs on a worker thread as the app runs it. what 0 with this message means the
		// payment was not completed.
		Message m = in.run(new PayBill(msg, in));
		assertEquals(0, m.what);
		assertEquals("支付未完成，账单未付款", m.obj);
		String unpaid = HttpRequestClinicRelative.getBillList(1);
		// The bill still shows in list 1 with reserve_status 3 and is absent from list 2, matched
		// with the trailing comma as in MyBillsTest.
		assertTrue(unpaid.contains("\"KeyId\":" + bill + ",") && unpaid.contains("\"reserve_status\":3"));
		assertFalse(HttpRequestClinicRelative.getBillList(2).contains("\"KeyId\":" + bill + ","));
	}

	@Test
	public void aPaidBillOffersNoPayment() throws Exception {
		// State 4 is the paid state, and the screen is opened with paid 1 as the finished tab
		// sends it.
		ReplacementServer.billState(bill, 4, MyBillsTest.minutesAgo(90));
		Activity a = charges(bill, 1);
		assertEquals(View.GONE, a.findViewById(R.id.btn_pay).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_paid).getVisibility());
	}

	@Test
	public void assistantsAreChosenByQuantityWithTheirSum() throws Exception {
		// The preselected nurse has KeyId 31 and planned count 2, so the picker opens at 2 with a
		// sum of 2 × 80 = 160.
		Assist nurse = new Assist();
		nurse.KeyId = 31;
		nurse.plan_num = 2;
		nurse.assist_price = 80;
		Intent it = new Intent().putExtra("assists", new ArrayList<Assist>(Arrays.asList(nurse)));
		Activity a = Robolectric.buildActivity(ClinicSelectAssistActivity.class, it).setup().get();
		ListView l = a.findViewById(R.id.assist_list_view);
		// The picker lists two assistants from the server. From the sums below, the second costs
		// 310 − 160 = 150.
		Accounts.await(() -> l.getAdapter().getCount() == 2);
		assertEquals("160.0元", text(a, R.id.text_sum));
		View first = l.getAdapter().getView(0, null, l), second = l.getAdapter().getView(1, null, l);
		assertEquals(Arrays.asList("护士", "￥80.0", "-", "2", "+"), Clinics.texts(first));

		// Adding one of the second assistant gives 160 + 150 = 310.
		second.findViewById(R.id.btn_plus).performClick();
		assertEquals("310.0元", text(a, R.id.text_sum));
		// Three decrements from 2 stop at 0, and the sum drops to 310 − 160 = 150.
		first.findViewById(R.id.btn_subtract).performClick();
		first.findViewById(R.id.btn_subtract).performClick();
		first.findViewById(R.id.btn_subtract).performClick();
		assertEquals("0", ((TextView) first.findViewById(R.id.cart_num)).getText().toString());
		assertEquals("150.0元", text(a, R.id.text_sum));

		// Confirming returns only entries with a count above zero: the second assistant, id 32
		// with count 1, whose price field carries 150.
		a.findViewById(R.id.right_button).performClick();
		assertTrue(a.isFinishing());
		Intent back = shadowOf(a).getResultIntent();
		@SuppressWarnings("unchecked")
		List<Assist> chosen = (List<Assist>) back.getSerializableExtra("asslist");
		assertEquals(1, chosen.size());
		assertEquals(Arrays.asList(32L, 1L), Arrays.asList(chosen.get(0).assist_id, chosen.get(0).plan_num));
		assertEquals(150.0, chosen.get(0).price, 0);
		assertEquals(1, back.getIntExtra("asssum", 0));
	}
}
