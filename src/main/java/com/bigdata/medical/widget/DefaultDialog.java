/*
 * Shows a title, a message and OK/Cancel buttons from the dialog_default layout, building the
 * views in onCreate. Both buttons dismiss the dialog. Only OK posts a DialogOkPressEvent on the
 * default EventBus, carrying the id given at construction, so subscribers can tell which dialog
 * was confirmed.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigdata.medical.R;

import de.greenrobot.event.EventBus;

public class DefaultDialog extends BDG implements android.view.View.OnClickListener{
	protected TextView textMsg;
	protected String msg;
	protected Button buttonOk,buttonCancel;
	protected TextView textTitle;
	protected String title;
	/**
	 * Copied into every DialogOkPressEvent; the dialog never reads it otherwise.
	 */
	protected int id;
	
	
	public DefaultDialog(Context context, String title, String msg, int id) {
		super(context);
		this.title=title;
		this.msg=msg;
		this.id=id;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_default);
		// Views must be looked up before init fills them, or init would dereference null fields.
		findViews();
		init();
	}
	private void init() {
		if (!TextUtils.isEmpty(title)){
			textTitle.setText(title);
		}
		else{
			textTitle.setText("");
		}
		// 填充信息
		if (!TextUtils.isEmpty(msg)) {
			textMsg.setVisibility(View.VISIBLE);
			textMsg.setText(msg);
		} else {
			// INVISIBLE rather than GONE keeps the message's space, so the dialog keeps its height
			// when there is no text.
			textMsg.setVisibility(View.INVISIBLE);
		}
	}
	private void findViews() {
		textMsg = (TextView) findViewById(R.id.text_content);
		buttonOk = (Button) findViewById(R.id.button_ok);
		buttonCancel = (Button) findViewById(R.id.button_cancel);
		textTitle = (TextView) findViewById(R.id.text_title);
		
		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		if(v==buttonOk){
			dismiss();
			EventBus.getDefault().post(new DialogOkPressEvent(id));
		}
		else if(v==buttonCancel){
			dismiss();
		}
	}
	/**
	 * 当确定按钮被点击时发出
	 */
	public static class DialogOkPressEvent{
		/**
		 * Left null by the one-argument constructor; DeleteDialog fills it.
		 */
		public  Object obj;
		public int id;
		public DialogOkPressEvent(int id) {
			super();
			this.id = id;
		}
		public DialogOkPressEvent(Object obj, int id) {
			super();
			this.obj = obj;
			this.id = id;
		}
			
	}

}
