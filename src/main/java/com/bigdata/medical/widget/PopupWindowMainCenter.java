/*
 * Shows a small action menu just above a tapped anchor view for one patient: a reminder page, the
 * patient's details, a phone call and an SMS. show() stores the calendar and patient id, loads the
 * Patient row with that ckeyid and positions the popup. onClick closes the popup and uses the
 * stored values, so each click acts on the patient from the latest show() call.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.ui.BillDetailActivity;
import com.bigdata.medical.ui.PatientDetailActivity;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.List;

public class PopupWindowMainCenter implements View.OnClickListener{
	protected PopupWindow mPopupWindow;
	protected View mPopupView;
	protected Button buttonReminder;
	protected Button buttonPatient;
	protected Button buttonCall;
	protected Button buttonSMS;
	Context mContext;
	Calendar calendar;
	String pid;
	Patient patient;
	public void init(){
		if(mPopupWindow == null){
			mPopupView = ((LayoutInflater)App.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_main_center, null);
			findViews(mPopupView);
			mPopupWindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
	}
	public void show(View anchor,Context context,String pid,Calendar c){
		mContext = context;
		init();
		this.calendar = c;
		this.pid = pid;
		// patient is cleared first so a failed lookup does not keep the previous call's patient;
		// it stays null when no row has this ckeyid.
		patient = null;
		List<Patient> ps = 
				DD.get(Patient.class,new SelectInfo().selection("ckeyid =?").selectionArgs(new String[]{""+pid}));
		if(ps!=null && !ps.isEmpty()){
			patient = ps.get(0);
		}
		int[] location=new int[2];  
		anchor.getLocationOnScreen(location);
		// The popup view is measured with no size limit so its height is known before it is on
		// screen.
		mPopupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Places the popup's left edge at the anchor's horizontal center and its bottom at the
		// anchor's top: an anchor at (100, 400), 60 wide, with a popup 120 high gives x = 130, y =
		// 280.
		mPopupWindow.showAtLocation(anchor, 0, location[0]+anchor.getWidth()/2, location[1]-mPopupView.getMeasuredHeight());
	}
	
	private void findViews(View v) {
		buttonReminder = (Button) v.findViewById(R.id.button_reminder);
		buttonPatient = (Button) v.findViewById(R.id.button_patient);
		buttonCall = (Button) v.findViewById(R.id.button_call);
		buttonSMS = (Button) v.findViewById(R.id.button_sms);
		
		buttonReminder.setOnClickListener(this);
		buttonPatient.setOnClickListener(this);
		buttonCall.setOnClickListener(this);
		buttonSMS.setOnClickListener(this);
	}
	
	/**
	 * Returns false before the first show(), when no popup exists yet.
	 */
	public boolean isShow(){
		return mPopupWindow!=null ? mPopupWindow.isShowing() : false;
	}
	
	public void dismiss(){
		mPopupWindow.dismiss();
	}
	@Override
	public void onClick(View v) {
		if(v == buttonReminder){
			mPopupWindow.dismiss();
			Intent it = new Intent(mContext, BillDetailActivity.class);
			// The patient extra may be null when the lookup found nothing; isbill is passed as 0.
			it.putExtra("calendar", calendar);
			it.putExtra("patient", patient);
			it.putExtra("isbill", 0);
			mContext.startActivity(it);
		}else if(v == buttonPatient){
			mPopupWindow.dismiss();
			PatientDetailActivity.open(mContext,pid);
		}else if(v == buttonCall){
			mPopupWindow.dismiss();
			// Call and SMS need a loaded patient; without one the click only closes the popup.
			// ACTION_CALL dials at once instead of opening the dialer.
			if(patient!=null){
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+patient.patient_phone));
				mContext.startActivity(intent);
			}
		}else if(v == buttonSMS){
			mPopupWindow.dismiss();
			if(patient!=null){
				Uri uri = Uri.parse("smsto:"+patient.patient_phone);
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(sendIntent);
			}
		}
	}
}
