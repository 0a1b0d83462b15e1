/*
 * Shows a drop-down menu of four group actions under an anchor view: add, remove, edit name and
 * delete. The class extends PopupWindow but displays a separate PopupWindow that it builds on
 * first use. A click on any button closes the menu and passes the clicked view to the registered
 * listener. The listener tells the buttons apart by comparing that view with the getters.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bigdata.medical.App;
import com.bigdata.medical.R;

public class PopupManagerUtils extends PopupWindow implements View.OnClickListener{
	protected PopupWindow mPopupWindow;
	protected View mPopupView;
	protected Button buttonAdd;
	protected Button buttonRemove;
	protected Button buttonEdit;
	protected Button buttonDelete;
	
	/**
	 * The buttons exist only after init() or show() has run; before that these getters return
	 * null.
	 */
	public Button getButtonAdd() {
		return buttonAdd;
	}
	public Button getButtonRemove() {
		return buttonRemove;
	}

	public Button getButtonEdit() {
		return buttonEdit;
	}

	public Button getButtonDelete() {
		return buttonDelete;
	}

	/**
	 * Builds the popup once, inflating through the application object, and later calls reuse it; a
	 * background plus outside-touchable lets a touch outside the popup close it.
	 */
	public void init(){
		if(mPopupWindow == null){
			mPopupView = ((LayoutInflater)App.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_select_manage, null);
			findViews(mPopupView);
			mPopupWindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
	}
	public void show(View anchor){
		init();
		mPopupWindow.showAsDropDown(anchor, 0, 0);
	}
	
	private void findViews(View v) {
		buttonAdd = (Button)v.findViewById(R.id.button_add_patient);
		buttonRemove = (Button)v.findViewById(R.id.button_remove_patient);
		buttonEdit = (Button)v.findViewById(R.id.button_eidt_group_name);
		buttonDelete = (Button)v.findViewById(R.id.button_delete_group);
		
		buttonAdd.setOnClickListener(this);
		buttonRemove.setOnClickListener(this);
		buttonEdit.setOnClickListener(this);
		buttonDelete.setOnClickListener(this);
	}
	
	/**
	 * Dismisses before forwarding, so the popup is closed whatever the listener does; with no
	 * listener set, a click only closes it.
	 */
	@Override
	public void onClick(View v) {
		mPopupWindow.dismiss();
		if(mOnGroupPopupWindowItemClickListener != null){
			mOnGroupPopupWindowItemClickListener.onItemClick(v);
		}
	}
	
	private OnGroupPopupWindowItemClickListener mOnGroupPopupWindowItemClickListener;
	
	public void setOnOnGroupPopupWindowItemClickListener(OnGroupPopupWindowItemClickListener mOnGroupPopupWindowItemClickListener) {
		this.mOnGroupPopupWindowItemClickListener = mOnGroupPopupWindowItemClickListener;
	}

	public interface OnGroupPopupWindowItemClickListener{
		public void onItemClick(View v);
	}
}
