/*
 * Reuses the dialog_default layout with its buttons relabelled, and reports either choice through
 * the EventBus. The views are found in onCreate before init fills them. Each click dismisses the
 * dialog first and then posts a DialogClickEvent with CLICK_OK or CLICK_CANCEL, so one subscriber
 * handles both outcomes.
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

public class PatientCompletedDialog extends BDG implements android.view.View.OnClickListener{
	private TextView textMsg;
	private String msg;
	private Button buttonOk,buttonCancel;
	private TextView textTitle;
	private String title;
	

	public PatientCompletedDialog(Context context, String title, String msg) {
		super(context);
		this.title=title;
		this.msg=msg;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_default);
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
			// INVISIBLE keeps the message's space, so the dialog keeps its size when there is no
			// text.
			textMsg.setVisibility(View.INVISIBLE);
		}
		// Labels are set after findViews, so they replace whatever text the shared layout gives
		// the buttons.
		buttonOk.setText("新建病历");
		buttonCancel.setText("返回列表");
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
			EventBus.getDefault().post(new DialogClickEvent(DialogClickEvent.CLICK_OK));
		}
		else if(v==buttonCancel){
			dismiss();
			EventBus.getDefault().post(new DialogClickEvent(DialogClickEvent.CLICK_CANCEL));
		}
	}
	/**
	 * 对话框按钮被点击时发出
	 */
	public static class DialogClickEvent{
		public static final int CLICK_OK=1;
		public static final int CLICK_CANCEL=2;
		/**
		 * Holds CLICK_OK or CLICK_CANCEL; the constructor does not check the value.
		 */
		public int click;
		public DialogClickEvent(int click){		
			this.click = click;
		}
	}

}
