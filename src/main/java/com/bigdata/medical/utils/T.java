/*
 * Shows toasts through one custom view built on first use: a padded, centered layout with a
 * translucent black background that holds white 20sp text. showToast(int, int) resolves a string
 * resource through App.mApp and delegates to the String form. Each call swaps the text and
 * duration and places the toast at the bottom, 150 px up.
 */
package com.bigdata.medical.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.App;

public class T {
	private static Toast toast;
	private static View toastView;
	private static TextView toastMsgView;

	public static void cancelToast(Toast t) {
		if (t != null) {
			t.cancel();
		}

	}

	public static void cancelAndShowToast(Toast t) {
		cancelToast(t);
		t.show();
	}

	public static void showToast(int id, int time) {
		String msg = App.mApp.getString(id);
		showToast(msg, time);
	}

	public static void showToast(String msg, int time) {
		// Both statics are set together, so the view is built once and later messages only replace
		// its text.
		if (toast == null || toastMsgView == null) {
			LinearLayout l = new LinearLayout(App.mApp);
			l.setPadding(10, 10, 10, 10);
			l.setGravity(Gravity.CENTER);
			l.setBackgroundColor(Color.parseColor("#66000000"));
			TextView tv = new TextView(App.mApp);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(5, 5, 5, 5);
			tv.setTextSize(20);
			l.addView(tv);

			toastView = l;
			toastMsgView = tv;

			toast = new Toast(App.mApp);
			toast.setView(toastView);

		}
		toastMsgView.setText(msg);
		toast.setDuration(time);
		toast.setGravity(Gravity.BOTTOM, 0, 150);
		toast.show();
	}

}
