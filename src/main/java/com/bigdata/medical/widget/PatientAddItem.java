/*
 * Shows one patient row with the patient's name, colored status, material count and introducer
 * name. It also marks whether the logged-in user is recorded as an introducer of that patient.
 * setData fills the views that findViews located. It then queries the local Patient_Introducer_Map
 * table to choose between the icon marker and the text marker.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.ui.PatientActivity;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.List;

public class PatientAddItem extends BaseAddPatientItem<PatientActivity.CM>{

	private TextView textName;
	private TextView textItrName;
	private TextView text_state;
	private TextView text_material_num;
	private ImageView text_zhuan;
	private TextView text_zhuanbai;
	Context context;
	public PatientAddItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Only this constructor inflates item_patient, finds the views and stores context, which
	 * setData and getState need; the two-argument one sets none of them.
	 */
	public PatientAddItem(Context context) {
		super(context);
		this.context = context;
		Utils.inflate(R.layout.item_patient,this,true);
		findViews();
	}

	@Override
	public void setData(PatientActivity.CM d, int position) {
		super.setData(d, position);
		// Both markers are reset on every bind, so the icon shows only when this patient's query
		// below returns a row.
		text_zhuan.setVisibility(View.GONE);
		text_zhuanbai.setVisibility(View.VISIBLE);
		textName.setText(d.p.patient_name);
		text_state.setText(getState(d.p.patient_status));
		text_material_num.setText(""+d.materialNums+"颗");
		textItrName.setText(d.itr_name);
		
		// Looks for a mapping whose patient_id is this patient's ckeyid and whose intr_id is the
		// logged-in user's id; any match swaps the text marker for the icon.
		SelectInfo select = new SelectInfo();
		select.selection("patient_id = ? and intr_id=?");
		select.selectionArgs(new String[]{""+d.p.ckeyid,UserInfoCache.getInstance().getUser().getId()});
		List<Patient_Introducer_Map> list = 
				DD.get(Patient_Introducer_Map.class, select);
		if(list != null && list.size() != 0){
			text_zhuan.setVisibility(View.VISIBLE);
			text_zhuanbai.setVisibility(View.GONE);
		}
	}
	private void findViews() {
		textName = (TextView)findViewById(R.id.text_name);
		textItrName = (TextView)findViewById(R.id.text_itr_name);
		text_state = (TextView) findViewById(R.id.text_state);
		text_material_num = (TextView) findViewById(R.id.text_material_num);
		text_zhuan = (ImageView)findViewById(R.id.text_zhuan);
		text_zhuanbai = (TextView)findViewById(R.id.text_zhuanbai);
	}
	
	/**
	 * Maps status 0 to 3 to a label and a color resource and colors the whole label; any other
	 * value gives an empty string with color 0, so nothing is drawn.
	 */
	public SpannableString getState(int patientStatus){
		String state = "";
		int color = 0 ;
		
		if(patientStatus == 0){
			state = "未就诊";
			color = context.getResources().getColor(R.color.patient_nosee);
		}else if(patientStatus == 1){
			state = "未种植";
			color = context.getResources().getColor(R.color.patient_noplant);
		}else if(patientStatus == 2){
			state = "已种未修";
			color = context.getResources().getColor(R.color.patient_norepair);
		}else if(patientStatus == 3){
			state = "已修复";
			color = context.getResources().getColor(R.color.patient_repair);
		}
		SpannableString temp = new SpannableString(state);
		temp.setSpan(new ForegroundColorSpan(color), 0, state.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return temp;
	}
}
