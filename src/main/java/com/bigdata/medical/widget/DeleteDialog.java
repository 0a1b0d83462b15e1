/*
 * DefaultDialog whose OK button posts a DialogOkPressEvent carrying an extra object p along with
 * the id, so the subscriber knows what to delete.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.view.View;

import de.greenrobot.event.EventBus;

public class DeleteDialog extends DefaultDialog {
	public DeleteDialog(Context context, String title, String msg, int id) {
		super(context, title, msg, id);
	}
	public DeleteDialog(Context context, String title, String msg, int id,Object p) {
		super(context, title, msg, id);
		this.p=p;
		
	}
	/**
	 * Null when the four-argument constructor is used.
	 */
	private Object p;
	@Override
	public void onClick(View v) {
		if(v==buttonOk){
			dismiss();
			EventBus.getDefault().post(new DialogOkPressEvent(p,id));
		}
		else if(v==buttonCancel){
			dismiss();
		}
	}
}
