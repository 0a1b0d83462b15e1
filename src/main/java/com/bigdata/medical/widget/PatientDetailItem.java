/*
 * List row for one case of a patient: CT thumbnail, record text, time, repair doctor, and a delete
 * button whose visibility the caller toggles with showDelete and hideDelete. setData stores the
 * model through BaseItem and fills the views. Pressing delete posts a DeleteCaseEvent with the
 * stored model.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.entity.PatientDetailCaseModel;
import com.bigdata.medical.utils.Utils;

import de.greenrobot.event.EventBus;

public class PatientDetailItem extends BaseItem<PatientDetailCaseModel>{
	
	private TextView textRecord;
	private TextView textTime;
	private RoundAngleImageView imageCt;
	private ImageButton imageDelete;
	private TextView text_repairdoc;

	public PatientDetailItem(Context context) {
		super(context);
		Utils.inflate(R.layout.item_patient_detail_case, this, true);
		findViews();
	}


	protected void findViews() {
		imageCt = (RoundAngleImageView) findViewById(R.id.image_ct);
		textRecord = (TextView) findViewById(R.id.text_record);
		textTime = (TextView) findViewById(R.id.text_time);
		imageDelete = (ImageButton) findViewById(R.id.image_delete);
		text_repairdoc=(TextView) findViewById(R.id.text_repairdoc);
		imageDelete.setOnClickListener(this);
	}
	public void showDelete(){
		imageDelete.setVisibility(View.VISIBLE);
	}
	public void hideDelete(){
		imageDelete.setVisibility(View.GONE);
	}
	
	@Override
	public void setData(PatientDetailCaseModel pdm, int pos) {
		// A null model leaves the views as they were, and BaseItem keeps the previous model, so a
		// later delete reports that one.
		super.setData(pdm, pos);
		if (pdm != null) {
			// Cleared first so a reused row doesn't keep showing the previous case's image. An
			// empty URI falls back to the bg_no_data placeholder, which is also passed as the
			// loading and failure image.
			imageCt.setImageDrawable(null);
			if(!TextUtils.isEmpty(pdm.CTUri))
				Utils.displayImage(pdm.CTUri,imageCt,Utils.getDIO(R.drawable.bg_no_data,R.drawable.bg_no_data),null);
			else{
				imageCt.setImageResource(R.drawable.bg_no_data);
			}
			// Times containing "1900" are shown blank.
			if(!pdm.time.contains("1900"))
			textTime.setText(pdm.time);
			else
				textTime.setText("");
			textRecord.setText(pdm.record);
			text_repairdoc.setText(pdm.repairDoc+"");
		}
	}
	@Override
	public void onClick(View v) {
		if(v==imageDelete){
			EventBus.getDefault().post(new DeleteCaseEvent(getData()));
		}
	}
	/**
	 * 删除病例时发出
	 */
	public static class DeleteCaseEvent{
		public PatientDetailCaseModel pdm;

		public DeleteCaseEvent(PatientDetailCaseModel pdm) {
			super();
			this.pdm = pdm;
		}			
	}

}
