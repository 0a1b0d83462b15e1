/*
 * A city picker dialog. Every cell of the grid is a LinearLayout whose first child is the
 * clickable text. A click forwards the tapped view to the listener given to setViewOnClick and
 * then dismisses the dialog. Without a listener, a click does nothing and the dialog stays open.
 */
package com.bigdata.medical.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigdata.medical.R;

public class CitySelectDialog extends Dialog implements View.OnClickListener {

	GridLayout grid_panel;
	private View.OnClickListener ViewOnClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_select_city);
		initial();
	}

	private void initial() {
		grid_panel = (GridLayout) findViewById(R.id.grid);
		// Every grid child must be a LinearLayout with a TextView first, or the casts throw
		// ClassCastException.
		for (int i = 0; i < grid_panel.getChildCount(); i++) {
			LinearLayout ly = (LinearLayout) grid_panel.getChildAt(i);
			TextView tx = (TextView) ly.getChildAt(0);
			tx.setOnClickListener(this);
		}
	}

	// 设置点击事件，以此获取点击回调接口
	public void setViewOnClick(View.OnClickListener ViewOnClickListener) {
		this.ViewOnClickListener = ViewOnClickListener;
	}

	public CitySelectDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		TextView view = (TextView) v;
		// The dialog closes only after the listener has been called, so the listener sees the
		// tapped view while the dialog is still showing.
		if (ViewOnClickListener != null) {
			ViewOnClickListener.onClick(v);
			dismiss();
		}
	}

}
