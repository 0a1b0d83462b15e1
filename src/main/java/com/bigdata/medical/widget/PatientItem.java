/*
 * List row for one patient: name, a coloured status label, a material count with the "颗" suffix,
 * and either an introducer name or a blue referral marker. setData fills the views from the value
 * it is given, and getState turns the numeric status into coloured text.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.ui.PatientActivity;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;

public class PatientItem extends BaseItem<PatientActivity.CM> {
	private TextView textName,text_state;
	private TextView textItrName;
	private TextView text_material_num;
	/**
	 * Set only by the context-only constructor; getState and setData read it for colours.
	 */
	Context context;

	/**
	 * Neither inflates nor finds views, so setData needs the other constructor.
	 */
	public PatientItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PatientItem(Context context) {
		super(context);
		this.context = context;
		Utils.inflate(R.layout.item_patient, this, true);
		findViews();
	}

	@Override
	public void setData(PatientActivity.CM d, int position) {
		super.setData(d, position);
		textName.setText(d.p.patient_name);
		text_state.setText(getState(d.p.patient_status));
		text_material_num.setText(d.materialNums + "颗");
		// When the patient's doctor id differs from the logged-in user's id, the row shows "已转诊"
		// in blue instead of the introducer name.
		if (d.p.getDoctor_id().equals(
				UserInfoCache.getInstance().getUser().getId())) {
			textItrName.setText(d.itr_name);
		} else {
			String str = "已转诊";
			SpannableString temp = new SpannableString(str);
			temp.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.blue)), 0, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textItrName.setText(temp);
		}

	}

	private void findViews() {
		textName = (TextView) findViewById(R.id.text_name);
		textItrName = (TextView) findViewById(R.id.text_itr_name);
		text_state = (TextView) findViewById(R.id.text_state);
		text_material_num = (TextView) findViewById(R.id.text_material_num);
	}

	/**
	 * Statuses 0 to 3 map to a text and a colour. Any other value yields an empty string with
	 * colour 0, so nothing is shown.
	 */
	public SpannableString getState(int i) {
		String state = "";
		int color = 0;
		if (i == 0) {
			state = "未就诊";
			color = context.getResources().getColor(R.color.patient_nosee);
		} else if (i == 1) {
			state = "未种植";
			color = context.getResources().getColor(R.color.patient_noplant);
		} else if (i == 2) {
			state = "已种未修";
			color = context.getResources().getColor(R.color.patient_norepair);
		} else if (i == 3) {
			state = "已修复";
			color = context.getResources().getColor(R.color.patient_repair);
		}
		SpannableString temp = new SpannableString(state);
		temp.setSpan(new ForegroundColorSpan(color), 0, state.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return temp;
	}
}
