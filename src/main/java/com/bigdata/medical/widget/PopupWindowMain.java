/*
 * Pops up a menu above the main screen's bottom bar with two choices, new reminder and new
 * patient. Each choice closes the popup and starts the matching activity. init() builds the popup
 * once and show() places it. The context passed to show() is kept for launching the activities.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.ui.AddPatientActivity;
import com.bigdata.medical.ui.MainActivity;
import com.bigdata.medical.ui.PatientActivityForRemind;

public class PopupWindowMain implements View.OnClickListener{
	protected PopupWindow mPopupWindow;
	protected View mPopupView;
	protected Button buttonNewReminder;
	protected Button buttonNewPatient;
	/**
	 * The buttons are null until init() or show() has run.
	 */
	public Button getNewReminder() {
		return buttonNewReminder;
	}
	Context mContext;
	
	public Button getNewPatient() {
		return buttonNewPatient;
	}
	/**
	 * Built only once; the background with outside-touchable lets a touch outside the popup close
	 * it.
	 */
	public void init(){
		if(mPopupWindow == null){
			mPopupView = ((LayoutInflater)App.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_main, null);
			findViews(mPopupView);
			mPopupWindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
	}
	/**
	 * context must be a MainActivity, because it is cast to one to find main_radio; the popup is
	 * centered horizontally, 150 pixels up from the bottom of that view's window.
	 */
	public void show(View anchor,Context context){
		mContext = context;
		init();
		mPopupWindow.showAtLocation((View) ((MainActivity) mContext).findViewById(R.id.main_radio), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);
	}
	
	private void findViews(View v) {
		buttonNewReminder = (Button) v.findViewById(R.id.button_new_reminder);
		buttonNewPatient = (Button) v.findViewById(R.id.button_new_patient);
		buttonNewReminder.setOnClickListener(this);
		buttonNewPatient.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each choice dismisses the popup and then starts its activity. A reminder is for a
		// patient, who is picked first.
		if(v == buttonNewReminder){
			mPopupWindow.dismiss();
			Intent it = new Intent(mContext, PatientActivityForRemind.class);
			mContext.startActivity(it);
		}else if(v == buttonNewPatient){
			mPopupWindow.dismiss();
			Intent it = new Intent(mContext, AddPatientActivity.class);
			mContext.startActivity(it);
		}
	}
}
