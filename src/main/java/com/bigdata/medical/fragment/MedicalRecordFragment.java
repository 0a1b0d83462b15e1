/*
 * Collects free-text case records for a patient and, for type 2322, a case, using the same flow as
 * the material fragment. newInstance checks the ids and type. init, reached from
 * onActivityCreated, registers on EventBus and either clears the list (2321) or draws the rows
 * passed in (2322). onClick and getAllRecords both turn the typed text into a MedicalRecord
 * stamped with the current time and the user id. RecoidItem.DeleteRecordEvent removes a record
 * from the list, from the screen and, when it has a case id, through Laoye.FrontDelete.
 */
package com.bigdata.medical.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bigdata.medical.R;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.RecoidItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MedicalRecordFragment extends BaseFragment {
	private List<MedicalRecord> datas;
	private LinearLayout linearDatas;
	private ImageButton imageAddCaseDesc;
	private EditText editCaseDesc;
	private String pat_id = "";
	private String case_id = "";

	public List<MedicalRecord> getDatas() {
		return datas;
	}

	public void setDatas(List<MedicalRecord> datas) {
		this.datas = datas;
	}

	/**
	 * pat_id is required for every type. case_id is required only for 2322, and a non-empty datas
	 * is kept only for 2322. Any type other than 2321 or 2322 throws after the arguments are set.
	 */
	public static MedicalRecordFragment newInstance(int type, String pat_id,
			String case_id, List<MedicalRecord> datas) {
		MedicalRecordFragment fragment = new MedicalRecordFragment();

		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		if (pat_id == null || pat_id.isEmpty()) {
			throw new RuntimeException("case id  or pat id error: <0");
		}
		fragment.setPat_id(pat_id);
		if (type == 2322) {
			if (datas != null && !datas.isEmpty()) {
				fragment.setDatas(datas);
			}
			if (case_id == null || case_id.isEmpty()) {
				throw new RuntimeException("case id  or pat id error: <0");
			}
			fragment.setCase_id(case_id);

		} else if (type != 2321) {
			throw new RuntimeException("no defiened type find :" + type);
		}

		return fragment;
	}

	public String getPat_id() {
		return pat_id;
	}

	public void setPat_id(String pat_id) {
		this.pat_id = pat_id;
	}

	public void setCase_id(String case_id) {
		this.case_id = case_id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_medical_record,
				container, false);

		findViews(v);
		// datas is still null unless newInstance stored a non-empty list, so this ensures later
		// add, clear and remove calls have a list.
		if (datas == null) {
			datas = new ArrayList<MedicalRecord>();
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		EventBus.getDefault().register(this);

		int type = getType();
		if (type == 2321) {
			// The list outlives a recreated view, so rows from an earlier visit would remain
			// without this.
			datas.clear(); // 每次进入都要清空
		} else if (type == 2322) {
			updateView();
		}

	}

	private void findViews(View v) {
		linearDatas = (LinearLayout) v.findViewById(R.id.linear_datas);
		editCaseDesc = (EditText) v.findViewById(R.id.edit_case_desc);
		imageAddCaseDesc = (ImageButton) v.findViewById(R.id.image_add_case_desc);
		imageAddCaseDesc.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == imageAddCaseDesc) {
			// The text is trimmed before the Utils.isEmpty check, so surrounding spaces are never
			// stored.
			String s = editCaseDesc.getText().toString().trim();
			if (!Utils.isEmpty(s)) {
				// The timestamp is taken when the record is added, not when it is saved.
				MedicalRecord record = new MedicalRecord(pat_id, case_id, s,
						Utils.formatLongDateTime(new Date()), UserInfoCache
								.getInstance().getUser().getId());
				datas.add(record);
				addView(record);
				// Clearing the field means getAllRecords will not add this text a second time.
				editCaseDesc.setText("");
			}
		}
	}

	/**
	 * Each record gets its own RecoidItem view appended to the end of linearDatas, in list order.
	 */
	private void addView(MedicalRecord record) {
		RecoidItem item = new RecoidItem(getActivity(), record);
		linearDatas.addView(item);
		linearDatas.postInvalidate();
	}

	public int getType() {
		int type = getArguments().getInt("type", -1);
		return type;
	}

	public void updateView() {
		// Unlike the material fragment, no event is posted after drawing.
		if (datas != null && !datas.isEmpty()) {
			for (MedicalRecord record : datas) {
				addView(record);
			}
		}
	}

	/**
	 * Adds any typed text that was not yet submitted with the button, without drawing it. It
	 * returns the live list, not a copy.
	 */
	public List<MedicalRecord> getAllRecords() {
		String s = editCaseDesc.getText().toString().trim();
		if (!Utils.isEmpty(s)) {
			MedicalRecord record = new MedicalRecord(pat_id, case_id, s,
					Utils.formatLongDateTime(new Date()), UserInfoCache
							.getInstance().getUser().getId());
			datas.add(record);
			editCaseDesc.setText("");
		}
		return datas;
	}

	public void onEvent(RecoidItem.DeleteRecordEvent event) {
		L.h("删除record" + event.item.getRecord().record_content);
		// List.remove matches by equals. A record without a case_id is removed only from memory.
		datas.remove(event.item.getRecord()); // 现在列表中删除

		MedicalRecord record = event.item.getRecord();
		if (record.case_id != null && !record.case_id.equals("")) {
			Laoye.FrontDelete(MedicalRecord.class, "ckeyid = ?", record.ckeyid);
		}

		// 界面刷新显示
		linearDatas.removeView(event.item);
		linearDatas.postInvalidate();
	}

}
