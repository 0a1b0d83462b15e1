/*
 * Lists the patients linked to one introducer as numbered rows showing name, a status and phone
 * number. The patients are loaded once in the constructor from Laoye by the introducer's id and
 * are not reloaded afterwards.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.entity.IntroducerInfo;
import com.bigdata.medical.utils.Laoye;

import java.util.List;

public class PatientInfoAdapter extends BaseAdapter {

	Context mContext;

	public PatientInfoAdapter(Context context, IntroducerInfo iInfo) {
		mContext = context;
		mPatientDatas = new Laoye().getPatientByIntrodeucr(iInfo.id);
	}

	@Override
	public int getCount() {
		// A null result from the lookup shows as an empty list instead of failing.
		return mPatientDatas == null ? 0 : mPatientDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	List<Patient> mPatientDatas;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_introducer_2_info, null);
			ViewHolder h = new ViewHolder();
			h.order = (TextView) convertView.findViewById(R.id.order);
			h.name = (TextView) convertView.findViewById(R.id.name);
			// The state field is bound to the view with id count, and getView gives it the same
			// fixed text on every row.
			h.state = (TextView) convertView.findViewById(R.id.count);
			h.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(h);
		}

		ViewHolder h = (ViewHolder) convertView.getTag();
		Patient p = mPatientDatas.get(position);

		// Rows are numbered from one, so position 0 shows "1" and position 4 shows "5".
		h.order.setText(position + 1 + "");
		h.name.setText(p.patient_name);
		h.state.setText("诊断中");
		h.number.setText(p.patient_phone);
		return convertView;
	}
}
