/*
 * Shows one material's name and price and lists the patients whose expense records reference it,
 * keyed by the ckeyid that open passes in the "id" extra. onResume reloads the material and its
 * patients each time the screen is shown. The EventBus subscription is dropped in onPause and
 * restored in onResume. A long press asks for confirmation, and the OK event deletes that
 * patient's expense rows for this material, then reloads by calling onResume.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.HAdapter;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.bigdata.medical.widget.PatientItem;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MaterialDetailInfo extends BaseActivity {
	TextView mNameText;
	TextView mNumberText;
	RatingBar rating_level;
	ListView mPatientListView;
	RepairDoctor mrepairdoc;
	/**
	 * Rows bound to the adapter; getPatient appends to this list and getData clears it before each
	 * reload.
	 */
	private List<PatientActivity.CM> patients = new ArrayList<PatientActivity.CM>();

	private HAdapter<PatientActivity.CM> adapter;
	private List<Patient> patient = new ArrayList<Patient>();
	
	
	/**
	 * Throws a RuntimeException when the context is null or the id is empty; otherwise the id
	 * travels in the "id" extra that onInitView reads into mid.
	 */
	@SuppressLint("NewApi")
	public static void open(Context c, String ckeyid) {
		if (c == null || ckeyid.isEmpty())
			throw new RuntimeException("Context异常 传进来信息为空：" + ckeyid);

		Intent intent = new Intent(c, MaterialDetailInfo.class);
		intent.putExtra("id", ckeyid);
		c.startActivity(intent);
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_repairdoc_detail);
		EventBus.getDefault().register(this);
		mTitleBar.setTitleText("种植体详情");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_editor);

		// Set before any load runs; getData, getPatient and the delete handler all use it as the
		// material key.
		mid = getIntent().getStringExtra("id");

		mNameText = (TextView) findViewById(R.id.repairdoc_detail_name);
		mNumberText = (TextView) findViewById(R.id.repairdoc_detail_number);
		mPatientListView = (ListView) findViewById(R.id.repairdoc_detail_list_view);

		adapter = new HAdapter<PatientActivity.CM>(this, patients, PatientItem.class);
		mPatientListView.setAdapter(adapter);

		if (mrepairdoc != null) {
			mNameText.setText(mrepairdoc.doctor_name);
			mNumberText.setText(mrepairdoc.doctor_phone);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The subscription dropped here is restored by the isRegistered check in onResume before the
	 * screen reloads.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	Material m;
	String mid;

	private void changeToLook(Material m) {
		mNameText.setText("种植体名称： " + m.mat_name);
		mNumberText.setText("种植体价格： " +m.mat_price);
	}

	/**
	 * Takes the first material matching mid; an exception from the query or from get(0) is caught
	 * and leaves m null, which shows a toast and keeps the old rows. Otherwise the labels are
	 * refreshed and the patient rows rebuilt.
	 */
	public void getData() {
		m = null;
		try {
			m = DD.get(Material.class,
					new SelectInfo().selection("ckeyid = ?").selectionArgs(new String[] { mid + "" })).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (m == null) {
			T.showToast("材料信息获取异常", Toast.LENGTH_LONG);
		} else {
			changeToLook(m);
			patients.clear();
			getPatient();
			
		}
	}
	
	/**
	 * Selects patients with at least one expense row for this material; expense_num sums all of
	 * the patient's expense rows, since the outer join has no mat_id condition. Each row becomes a
	 * Patient with only id, name, phone, introducer and doctor set, wrapped with an empty name.
	 */
	public void getPatient() {
		List<Patient> patients = new ArrayList<Patient>();
		try {

			String sql = "select p.*, sum(m.expense_num) as expense_num from patient p,medical_expense m where p.ckeyid=m.patient_id "
					+ "and p.ckeyid in (select distinct(patient_id) from medical_expense e where e.mat_id=?) "
					+ "group by p.ckeyid";
			Cursor c = DD.rawQuery(sql, new String[] { mid });
			Patient info;
			PatientActivity.CM cm;
			while (c.moveToNext()) {
				info = new Patient();
				String id = c.getString(c.getColumnIndex("ckeyid"));
				String name = c.getString(c.getColumnIndex("patient_name"));
				String number = c.getString(c.getColumnIndex("patient_phone"));
				String intid = c.getString(c.getColumnIndex("introducer_id"));
				String doctor_id = c.getString(c.getColumnIndex("doctor_id"));
				info.ckeyid = id;
				info.patient_name = name;
				info.patient_phone = number;
				info.introducer_id = intid;
				info.doctor_id = doctor_id;
				int nums = c.getInt(c.getColumnIndex("expense_num"));
				cm = new PatientActivity.CM(info,"",nums);
				// this.patients is the field bound to the adapter, not the local list declared
				// above.
				this.patients.add(cm);
			}
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		} catch (Exception e) {
			Log.e("ss", String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	protected void onResume() {
		// Re-registers if onPause dropped the subscription, then reloads and redraws the list.
		super.onResume();
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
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
			public void onClick(View v) {
				if (mrepairdoc == null) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mrepairdoc.doctor_phone));
				mContext.startActivity(intent);
			}
		});
		
		mTitleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 MaterialDetail.open(mContext,mid);
			}
		});
		
		mPatientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes patients directly here.
				PatientDetailActivity.open(mContext, patients.get(position).p.ckeyid);
			}
		});
		mPatientListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
            	
            	// Passes the bare Patient, the type this screen's onEvent checks for.
            	new DeleteDialog(mContext, "提示", "是否删除该患者？", 0, patients.get(position).p).show();
            	
                return true;
            }
        });
	}
	

	/**
	 * Removes only the expense rows linking this patient to this material, leaving the patient
	 * record in place, then calls onResume to reload the material and list.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {   
		if(event.obj instanceof Patient){
			Patient patient = (Patient) event.obj;
			ContentValues value=new ContentValues();
			value.put("data_flag", -1);
			
			DD.delete(MedicalExpense.class, 
					new SelectInfo()
					.selection(MedicalExpense.C_MAT_ID+" = ? and "+MedicalExpense.C_PAT_ID+" = ?")
					.selectionArgs(new String[]{mid+"",patient.ckeyid+""}));
			onResume();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (resultCode == Activity.RESULT_OK)
		    {
		        switch (requestCode)
		        {
		            default:
		                break;
		        }
		    }
	}
}
