/*
 * Shows one repair doctor's name and phone, passed in as a serialized extra, plus the current
 * user's patients linked to that doctor through medical cases. onInitView binds the views and
 * attaches the adapter to the patients list, which getData refills in place. onResume re-reads the
 * doctor row by ckeyid, then refills the list and notifies the adapter, so edits saved in the
 * editor page opened from the title bar show on return. Tapping the phone starts a call intent,
 * and tapping a patient opens that patient's detail page.
 */
package com.bigdata.medical.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.HAdapter;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.PatientItem;
import com.veltatix.mydb.in.DD;

import java.util.ArrayList;
import java.util.List;

public class RepairDocDetailActivity extends BaseActivity{
	TextView mNameText;
	TextView mNumberText;
	RatingBar rating_level;
	RepairDoctor mrepairdoc;
	ListView mPatientListView;
	/**
	 * The adapter and this activity share one list instance, so getData must clear and add to
	 * patients rather than replace it, or the adapter would keep drawing the old list.
	 */
	private HAdapter<PatientActivity.CM> adapter;
	private List<PatientActivity.CM> patients = new ArrayList<PatientActivity.CM>();
	
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_repairdoc_detail);
		mTitleBar.setTitleText("修复医生详情");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_editor);
		
		mNameText = (TextView) findViewById(R.id.repairdoc_detail_name);
		mNumberText = (TextView) findViewById(R.id.repairdoc_detail_number);
		// May be null if the extra is missing; the labels are then left unset.
		mrepairdoc = (RepairDoctor) getIntent().getSerializableExtra("repair_doctor");
		
		mPatientListView = (ListView) findViewById(R.id.repairdoc_detail_list_view);
		adapter = new HAdapter<PatientActivity.CM>(this, patients, PatientItem.class);
		mPatientListView.setAdapter(adapter);
		if(mrepairdoc!=null){
		mNameText.setText(mrepairdoc.doctor_name);
		mNumberText.setText(mrepairdoc.doctor_phone);
		}
	}
	
	/**
	 * 展示病人列表
	 */
	public void getData(){
		// Clearing first keeps repeated onResume calls from piling up duplicate rows.
		patients.clear();
		// Expenses are summed per patient in a subquery and missing amounts count as 0, so a patient without expenses
		// gets expense_num 0. Rows with is_sync -1 are excluded. There is one row per patient
		// and doctor name.
		String sql = "select a.*,i.doctor_name,ifnull((select sum(ifnull(e.expense_num,0)) from medical_expense e where e.patient_id=a.[ckeyid]),0) as expense_num  from patient a left join medical_case b on a.[ckeyid]=b.[patient_id] left join repairdoctor i on b.[repair_doctor]=i.[ckeyid] where i.[ckeyid]=? and  a.[doctor_id]=? and a.is_sync<>-1 group by a.ckeyid,i.doctor_name";
		
		try {
			// Arguments bind in order: the repair doctor's ckeyid, then the logged-in user's id
			// for a.doctor_id. If mrepairdoc is null, the NullPointerException is caught below and
			// the list stays empty.
			Cursor c = DD.rawQuery(sql, new String[] { String.valueOf(mrepairdoc.ckeyid),
					String.valueOf(UserInfoCache.getInstance().getUser().getId()) });
			while (c.moveToNext()) {
				Patient p = DD.getEntityByCursor(c, Patient.class);
				// Each row becomes a CM pairing the Patient entity with the joined doctor name and
				// the summed expenses, read as an int; for example, expenses of 100 and 250 give
				// 350.
				String itr_name = c.getString(c.getColumnIndex(RepairDoctor.C_NAME));
				int nums = c.getInt(c.getColumnIndex("expense_num"));
				PatientActivity.CM cm = new PatientActivity.CM(p, itr_name, nums);
				patients.add(cm);
			}
			c.close();
		} catch (Exception e) {
			Log.e("error", String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mrepairdoc != null) {
			try {
				// Reloading from the database rather than trusting the extra picks up changes
				// saved by RepairDoctorDetail; if the row is gone, the old values stay shown.
				Cursor dc = DD.rawQuery("select * from repairdoctor where ckeyid=?",
						new String[] { String.valueOf(mrepairdoc.ckeyid) });
				if (dc.moveToFirst()) {
					mrepairdoc = DD.getEntityByCursor(dc, RepairDoctor.class);
					mNameText.setText(mrepairdoc.doctor_name);
					mNumberText.setText(mrepairdoc.doctor_phone);
				}
				dc.close();
			} catch (Exception e) {
				Log.e("error", String.valueOf(e.getMessage()));
			}
		}
		// The list is rebuilt on every resume, and then the adapter is told to redraw.
		getData();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onInitData() {
		
	}
	
	
	@Override
	protected void onSetEvent() {
		mNumberText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dials the phone of the current mrepairdoc, so a number reloaded in onResume is
				// the one used.
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mrepairdoc.doctor_phone));
				mContext.startActivity(intent);
			}
		});
		
			mTitleBar.setRightClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The editor looks the doctor up by this ckeyid itself; onResume here then
					// shows the saved result.
					RepairDoctorDetail.open(mContext, mrepairdoc.ckeyid);
				}
			});
			
			mPatientListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes patients, the same list the adapter draws.
					PatientDetailActivity.open(mContext, patients.get(position).p.ckeyid);
				}
			});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			
			}
		}
	}
	
}
