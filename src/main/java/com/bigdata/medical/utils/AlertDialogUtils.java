/*
 * Keeps one alert dialog for the current activity and reports button choices through the default
 * EventBus as AlertDialogClickEvent. get() rebuilds the dialog only when App's activity context
 * changes, and dismisses it if it is showing; show() then sets its buttons, text and listeners and
 * displays it.
 */
package com.bigdata.medical.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigdata.medical.App;

import de.greenrobot.event.EventBus;

public class AlertDialogUtils {

	public static class AlertDialogClickEvent{
		public int whichButton;
		public AlertDialogClickEvent(int whichButton){
			this.whichButton=whichButton;
		}
	}

	private static Context context;
	private static AlertDialog ald;
	private static DialogInterface.OnClickListener click = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			// A negative press only cancels the dialog; the cancel listener set in show() then
			// posts BUTTON_NEGATIVE, so negative presses and back-button cancels reach subscribers
			// the same way.
			if (which==DialogInterface.BUTTON_NEGATIVE){
				dialog.cancel();
			}
			else{
				EventBus.getDefault().post(new AlertDialogClickEvent(which));
			}			
		}
	};	

	public static AlertDialog get(){
		if (App.getActivityContext()==null)return null;
		
		// The contexts are compared by reference, so a dialog built for an earlier activity is
		// never shown in a later one.
		if (context!=App.getActivityContext()){
			AlertDialog.Builder builder = new AlertDialog.Builder(App.getActivityContext());
			ald = builder.create();
			context = App.getActivityContext();
		}
		if (ald.isShowing()){
			ald.dismiss();
		}

		return ald;
	}

	public static void show(String title,String msg,String b1,String b2){
		AlertDialog dg = AlertDialogUtils.get();
		if (dg!=null){
			dg.setButton(DialogInterface.BUTTON_POSITIVE, b1==null?"确定":b1,click);
			dg.setButton(DialogInterface.BUTTON_NEGATIVE, b2==null?"取消":b2,click);
			dg.setTitle(title);
			dg.setMessage(msg);
			dg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					L.h("cancelde");
					EventBus.getDefault().post(new AlertDialogClickEvent(DialogInterface.BUTTON_NEGATIVE));
				}
			});
			dg.dismiss();
			dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});
			dg.show();
		}
	}
}
