/*
 * Drop-down menu with New and Import buttons. init inflates popupwindow_select once through the
 * application context and builds the PopupWindow, so show can be called repeatedly and reuses the
 * same window. Each button dismisses the popup and posts a SelectPatientEvent carrying NEW or
 * IMPORT.
 */
package com.bigdata.medical.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bigdata.medical.App;
import com.bigdata.medical.R;

import de.greenrobot.event.EventBus;

public class PopupUtils implements View.OnClickListener{
	protected PopupWindow mPopupWindow;
	private View mPopupView;

	protected Button buttonNew;

	protected Button buttonImport;

	/**
	 * Null until init or show has run, as is getButtonImport.
	 */
	public Button getButtonNew() {		
		return buttonNew;
	}
	public Button getButtonImport() {		
		return buttonImport;
	}
	
	public void init(){
		if(mPopupWindow==null){
			LayoutInflater inflaterDl = (LayoutInflater) App.mApp.getSystemService( "layout_inflater" );
			mPopupView = inflaterDl.inflate(R.layout.popupwindow_select, null);
			findViews(mPopupView);
		
			mPopupWindow=   new PopupWindow(mPopupView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			// A background drawable is set together with outside-touchable so that touches outside
			// the popup dismiss it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}		
	}
	public void show(View anchor){
		init();
		mPopupWindow.showAsDropDown(anchor,0,0);	
	}
	private void findViews(View v) {
		buttonNew = (Button) v.findViewById(R.id.button_new);
		buttonImport = (Button) v.findViewById(R.id.button_import);
		buttonNew.setOnClickListener(this);
		buttonImport.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v==buttonNew){	
			mPopupWindow.dismiss();
			EventBus.getDefault().post(new SelectPatientEvent(SelectPatientEvent.NEW));
		}
		else if(v==buttonImport){
			mPopupWindow.dismiss();
			EventBus.getDefault().post(new SelectPatientEvent(SelectPatientEvent.IMPORT));
		}
	}
	/**
	 * 新建病人、导入病人时发出
	 */
	public static	class SelectPatientEvent{
		/**
		 * Subscribers compare flag against these constants. flag defaults to NEW, but every
		 * constructor call overwrites it.
		 */
		public static final int NEW=9;
		public static final int IMPORT=25;
		public int flag=NEW;
		public SelectPatientEvent(int flag) {
			super();
			this.flag = flag;
		}
		
		
	}
}
