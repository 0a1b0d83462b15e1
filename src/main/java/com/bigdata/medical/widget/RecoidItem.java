/*
 * Row showing a MedicalRecord's content, optionally its creation time, and an optional delete
 * button. Constructors chain to the context-only one, which inflates item_single_record and looks
 * up views before the others fill them. Pressing delete posts a DeleteRecordEvent holding this
 * row, so a subscriber can read getRecord and remove it.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.utils.Utils;

import de.greenrobot.event.EventBus;

public class RecoidItem extends LinearLayout implements View.OnClickListener{
	private TextView textRecord;
	private TextView textTime;
	private ImageButton imageDelete;
	private boolean showTime=false,showDelete=false;
	private MedicalRecord record;
	private View all;
	
	public RecoidItem(Context context, MedicalRecord record) {
		// Defaults to hiding the time and showing delete.
		this(context,record,false,true);
		
	}
	public RecoidItem(Context context, MedicalRecord record,boolean showTime,boolean showDelete) {		
		this(context);
		this.record=record;
		this.showTime=showTime;
		this.showDelete=showDelete;
		// A null record shows empty text rather than failing; the time below follows the same
		// rule.
		textRecord.setText(record==null?"":record.record_content);
		imageDelete.setOnClickListener(this);
		if(showTime){
			textTime.setVisibility(VISIBLE);
			textTime.setText(record==null?"":record.creation_time);
		}
			
		else
			textTime.setVisibility(GONE);
		
		// Deletable rows get a white background with grey text; others are transparent with black
		// text.
		if(showDelete){
			setNoBac(false);
			imageDelete.setVisibility(VISIBLE);
		}
		else {
			setNoBac(true);
			imageDelete.setVisibility(GONE);
		}		
	}


	public RecoidItem(Context context) {
		super(context);
		Utils.inflate(R.layout.item_single_record, this, true);		
		findViews();
	}
	/**
	 * Does not inflate or find views, so the other methods need one of the other constructors.
	 */
	public RecoidItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void findViews() {
		textRecord = (TextView) findViewById(R.id.text_record);
		textTime = (TextView) findViewById(R.id.text_time);
		imageDelete = (ImageButton) findViewById(R.id.image_delete);
		all=findViewById(R.id.all);

	}	
	
	@Override
	public void onClick(View v) {
		if (v == imageDelete) {
			EventBus.getDefault().post(new DeleteRecordEvent(this));
		}
	}

	/**
	 * 删除病历时发出
	 *	
	 */
	public static class DeleteRecordEvent{
		public RecoidItem item;
		public DeleteRecordEvent(RecoidItem item) {
			super();
			this.item = item;
		}		
	}
	public MedicalRecord getRecord(){
		return record;
	}
	/**
	 * r must be non-null. The time view and background are left as the constructor set them.
	 */
	public void setData(MedicalRecord r) {
		this.record=r;
		imageDelete.setVisibility(GONE);
		textRecord.setText(r.record_content);		
	}
	private void setcolor(int color){
		textRecord.setTextColor(color);	
		textTime.setTextColor(color);
	}
	public void setNoBac(boolean noBac){
		if(noBac){
			 all.setBackgroundColor(Color.TRANSPARENT);
			 setcolor(Color.BLACK);
		}
		else{
			all.setBackgroundColor(Color.WHITE);
			setcolor(Color.parseColor("#666666"));
		}
	}
}
