/*
 * Handles clicks in the popup. buttonNew or buttonImport dismisses the inherited mPopupWindow and
 * posts an IntroducerEvent flagged NEW or IMPORT on the default EventBus. Any other click does
 * nothing.
 */
package com.bigdata.medical.widget;

import android.view.View;

import de.greenrobot.event.EventBus;

public class IntroducerPopup extends PopupUtils{
	
	
	@Override
	public void onClick(View v) {
		if(v==buttonNew){
			mPopupWindow.dismiss();
			EventBus.getDefault().post(new IntroducerEvent(IntroducerEvent.NEW));
		}else if(v==buttonImport){
			mPopupWindow.dismiss();
			EventBus.getDefault().post(new IntroducerEvent(IntroducerEvent.IMPORT));
		}
	}

	public static class IntroducerEvent{
		public static final int NEW = 9;
		public static final int IMPORT = 25;
		public int flag = NEW;
		public IntroducerEvent(int flag){
			this.flag = flag;
		}
	}
}
