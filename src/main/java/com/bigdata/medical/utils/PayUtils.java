/*
 * Answers every payment with a toast. No order is sent and nothing is returned, so callers get no
 * result to wait for.
 */
package com.bigdata.medical.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stands in for the WeChat Pay helper (the WeChat SDK is not served): it sends no order, so the
 * bill stays unpaid, and says so.
 */
public class PayUtils {
	private Context context;

	public PayUtils(Context context) {
		this.context = context;
	}

	/**
	 * All three arguments are ignored.
	 */
	public void Pay(String outTradeNo, double totalMoney, String body) {
		Toast.makeText(context, "微信支付不可用，订单未支付", Toast.LENGTH_SHORT).show();
	}
}
