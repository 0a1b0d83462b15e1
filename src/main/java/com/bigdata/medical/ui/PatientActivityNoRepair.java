/*
 * Lists the signed-in user's patients whose patient_status is 2, with searching, opening, deleting
 * and adding. Each onResume runs getData to load rows into patients, then update copies the
 * matching ones into mFilterPatientList, which is the list the adapter shows. Every change to that
 * list is followed by notifyDataSetChanged. Deletion confirmations and popup choices come in as
 * EventBus events, received from registration in onInitView or onResume until onPause.
 */
package com.bigdata.medical.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.HAdapter;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.bigdata.medical.widget.PatientItem;
import com.bigdata.medical.widget.PopupUtils;
import com.veltatix.mydb.in.DD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PatientActivityNoRepair extends BaseActivity {

	private ImageView	search;
	private ListView	listview;
	EditText			mFilterEdit;
	private Button						searchBtn;
	String									mFilterName;

	private HAdapter<PatientActivity.CM>	adapter;
	/**
	 * Holds all rows read by the last getData, before any search filter.
	 */
	private List<PatientActivity.CM>	patients				= new ArrayList<PatientActivity.CM>();
	/**
	 * Shown rows; the adapter was built on this list, so update refills it in place and never
	 * assigns a new one.
	 */
	private List<PatientActivity.CM>	mFilterPatientList						= new ArrayList<PatientActivity.CM>();
	PopupUtils				pu								= new PopupUtils();

	@Override
	protected void onInitView(Bundle arg0) {
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_patient_list2);
		mTitleBar.setTitleText("患者列表");
		findViews();
		adapter = new HAdapter<PatientActivity.CM>(this, mFilterPatientList, PatientItem.class);
		listview.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitData() {
		getTitleBar().setRightDrawable(R.drawable.btn_new);
		getTitleBar().setLeftBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause unregisters, so coming back registers again.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		// Loading has to come before filtering, and the adapter is notified after both, so the
		// list reflects changes made while the activity was away.
		getData();
		update();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts from a full copy of patients; when the trimmed, lowercased search text is non-empty,
	 * it removes each entry whose name and phone both lack that text. Search "138" keeps any
	 * patient whose phone contains 138, whatever the name.
	 */
	private void update() {
		mFilterPatientList.clear();
		if (patients != null) {
			mFilterPatientList.addAll(patients);
		}
		if (mFilterName != null) {
			String filterName = mFilterName.trim().toLowerCase();
			if (!filterName.equals("")) {
				int len = mFilterPatientList.size();
				// Removing from the end backwards keeps the indexes of unchecked entries
				// unchanged.
				for (int i = len - 1; i >= 0; i--) {
					PatientActivity.CM cm = mFilterPatientList.get(i);
					if (!(cm.p.patient_name.toLowerCase().contains(filterName) || cm.p.patient_phone.toLowerCase().contains(filterName))) {
						mFilterPatientList.remove(i);
					}
				}
			}
		}
	}

	public void getData() {
		patients.clear();

		// One row per patient the user is doctor of, or is mapped to as doctor or introducer;
		// union removes duplicates across these sets. The introducer name and the sum of
		// expense_num are joined in, with ifnull making a patient with no expenses 0. Only status
		// 2 is kept, rows with is_sync -1 are excluded, and the latest update_time comes first.
		String sql = "select a.*,b.intr_name,sum(ifnull(expense_num,0)) as expense_num from (select * from patient where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' union select * from patient where ckeyid in (select patient_id from patient_introducer_map where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "') union "
				+"select * from patient where ckeyid in (select patient_id from patient_introducer_map where intr_id='"+UserInfoCache.getInstance().getUser().getId()+"')) a left join introducer b on a.[introducer_id]=b.[ckeyid] left join medical_expense e on a.[ckeyid]=e.patient_id where  a.is_sync <> -1 and a.patient_status = 2 group by a.ckeyid,a.patient_name,a.patient_phone,a.patient_status,b.intr_name order by a.[update_time] desc";
		Cursor c = DD.rawQuery(sql, null);
		while (c.moveToNext()) {
			Patient p = DD.getEntityByCursor(c, Patient.class);
			// Null when the left join found no introducer for the patient.
			String itr_name = c.getString(c.getColumnIndex("intr_name"));
			int nums = c.getInt(c.getColumnIndex("expense_num"));
			PatientActivity.CM cm = new PatientActivity.CM(p, itr_name, nums);
			patients.add(cm);
		}
		c.close();
	}

	@Override
	protected void onSetEvent() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position maps into mFilterPatientList, matching the rows currently shown.
				PatientDetailActivity.open(mContext, mFilterPatientList.get(position).p.ckeyid);
			}
		});
		getTitleBar().setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup's choice is delivered as PopupUtils.SelectPatientEvent to the handler
				// at the end.
				pu.show(getTitleBar().getRightButton());
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The dialog gets the patient; nothing is deleted until onEvent receives the
				// matching DialogOkPressEvent.
				new DeleteDialog(mContext, "警告", "是否删除该患者？", 0, mFilterPatientList.get(arg2).p).show();
				return true;
			}
		});
		mFilterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering works on the rows already in memory; typing does not query the
				// database.
				mFilterName = s.toString();
				update();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void findViews() {
		search = (ImageView) findViewById(R.id.search);
		searchBtn = (Button) findViewById(R.id.search_btn);
		listview = (ListView) findViewById(R.id.introducer_info_list_view);
		mFilterEdit = (EditText) findViewById(R.id.search_edit);

		searchBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Acts only when the event carries a Patient: deletes it and every CT, MedicalCase,
	 * MedicalRecord, MedicalExpense and Calendar row with its id, then calls onResume to reload
	 * and refilter.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof Patient) {
			Patient p = (Patient) event.obj;
			String id[] = new String[1];
			id[0] = p.ckeyid + "";
			Laoye.FrontDelete(Patient.class, p.ckeyid);
			Laoye.FrontDelete(CT.class, CT.C_PAT_ID + " = ?", p.ckeyid);
			Laoye.FrontDelete(MedicalCase.class, MedicalCase.C_PAT_ID + " = ?", p.ckeyid);
			Laoye.FrontDelete(MedicalRecord.class, "patient_id = ?", p.ckeyid);
			Laoye.FrontDelete(MedicalExpense.class, MedicalExpense.C_PAT_ID + " = ?", p.ckeyid);
			Laoye.FrontDelete(Calendar.class, Calendar.C_PAT_ID + " = ?", p.ckeyid);
			
			onResume();
		}
	}

	public void onEvent(PopupUtils.SelectPatientEvent event) {
		// Flag 9 opens NewPatientActivity, flag 25 opens SelectContact, and other flags are
		// ignored.
		if (event.flag == 9) {
			openActivity(NewPatientActivity.class);
		} else if (event.flag == 25) {
			openActivity(SelectContact.class);
		}
	}
}
