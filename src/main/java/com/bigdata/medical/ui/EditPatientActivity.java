/*
 * Edits a patient's name, phone and introducer in the local database and lists that patient's
 * medical cases, each with a delete control. onInitData reads the Patient from the "pat" extra,
 * fills the introducer spinner from the current doctor's introducers, then calls getDBData.
 * getDBData queries the cases in the background and attaches the list adapter on the UI thread.
 * Saving writes a modified clone of the patient back by ckeyid. Deleting a case arrives as a
 * DeleteCaseEvent over EventBus and removes the case and its CT, MedicalRecord and MedicalExpense
 * rows before dropping it from the shared pdms list.
 */
package com.bigdata.medical.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.HAdapter;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.entity.B_M;
import com.bigdata.medical.entity.PatientDetailCaseModel;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.BaseItem;
import com.bigdata.medical.widget.PatientDetailItem;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;
import com.veltatix.mydb.model.TableInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditPatientActivity extends BaseActivity {
	private EditText name;
	private Spinner spinnerIntroduce;
	private EditText phone;
	private HAdapter<Introducer> adapter;
	/**
	 * Spinner data; getPos returns positions in this list, so its order must match the adapter's
	 * order.
	 */
	private List<Introducer> itrs;
	Patient patient;
	private ListView list_medical_case;
	private List<PatientDetailCaseModel> pdms;
	
	
	private HAdapter<PatientDetailCaseModel> mcAdapter;
	
	public static void open(Context context,Patient p){
		Intent i = new Intent(context,EditPatientActivity.class);
		i.putExtra("pat", p);
		context.startActivity(i);
	}
	@Override
	protected void onInitView(Bundle arg0) {
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_edit_patient);
		findViews();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void onInitData() {
		patient = (Patient)getIntent().getSerializableExtra("pat");
		if(patient==null){
			throw new RuntimeException("传进来的病人信息为空");
		}
		getTitleBar().setTitleText("修改患者信息");
		getTitleBar().setLeftBack();
		getTitleBar().setRightDrawable(R.drawable.btn_complet);
		
		// Only the logged-in doctor's introducers whose is_sync is not -1, sorted by intr_name.
		itrs = DD.get(Introducer.class,new SelectInfo().selection("doctor_id = ?  and is_sync <> -1").selectionArgs(new String[]{UserInfoCache.getInstance().getUser().getId()+""}).orderBy("intr_name"));
		if(itrs==null){
			itrs = new ArrayList<Introducer>();
		}else{
			// The "无" placeholder sits at position 0, which is also getPos's fallback. When the
			// query returns null the list stays empty and gets no placeholder.
			Introducer i = new Introducer("无", "", 1, UserInfoCache.getInstance().getUser().getId());
			itrs.add(0,i);
		}
		adapter = new HAdapter<Introducer>(this, itrs, II.class);
		spinnerIntroduce.setAdapter(adapter);
		
		name.setText(patient.getPatient_name());
		phone.setText(patient.getPatient_phone());
		spinnerIntroduce.setSelection(getPos(patient.introducer_id),true);
		// The spinner is locked when Laoye resolves the patient's current introducer to one with a
		// ckeyid; otherwise the user may choose one.
		if(new Laoye().getIntroducerNameByPatient(patient).ckeyid != null){
			spinnerIntroduce.setEnabled(false);
		}else{
			spinnerIntroduce.setEnabled(true);
		}
		
		getDBData();
	}
	
	private void getDBData() {
		// A fresh list is created before the background query, and both the adapter built in
		// inFront and onEvent's removals work on this same object.
		pdms = new ArrayList<PatientDetailCaseModel>();
		doBack(new B_M(this) {
			
			@Override
			public void onBack() {
				// For each case of this patient, selects the plan time (column 0), ckeyid, the
				// name, and the path of the newest CT row for that case (column 3, newest by
				// create time, limit 1), which is null when the case has no CT rows.
				TableInfo ct = DD.getTableInfo(CT.class);
				TableInfo mcase = DD.getTableInfo(MedicalCase.class);
				Cursor c = DD.rawQuery("select c."+MedicalCase.C_PLANT_TIME+",c.ckeyid,c.["+MedicalCase.C_NAME+"],(select "+CT.C_PATH+
						" from "+ct.getTableName()+" l where c.[ckeyid]=l.["+CT.C_CASE_ID
						+"] order by "+CT.C_CREATE+" desc limit 1 ) from "+mcase.getTableName() +" c" +
								" where "+MedicalCase.C_PAT_ID+"= ?", new String[]{patient.ckeyid+""});
				while(c.moveToNext()){
					PatientDetailCaseModel pdm = new PatientDetailCaseModel();
					pdm.patID = patient.ckeyid;
					pdm.record = c.getString(c.getColumnIndex(MedicalCase.C_NAME));
					pdm.caseID = c.getString(c.getColumnIndex("ckeyid"));
					// The subquery column has no alias, so it is read by position.
					pdm.CTUri = c.getString(3);
					pdm.time = c.getString(0);
					pdms.add(pdm);
				}
				
			}
			
			@Override
			public void inFront() {
				// inFront follows onBack, so the adapter is created only after pdms is fully
				// filled.
				mcAdapter = new HH(mContext, pdms, PatientDetailItem.class) ;
				list_medical_case.setAdapter(mcAdapter);
			}
		});
		
	}
	@Override
	protected void onSetEvent() {
		getTitleBar().setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String names = name.getText().toString().trim();
				if(Utils.isEmpty(names)){
					name.setError("姓名输入为空");
					name.requestFocus();
					return;
				}
				String phones = phone.getText().toString().trim();
				if(Utils.isEmpty(phones)){
					phone.setError("电话输入为空");
					phone.requestFocus();
					return;
				}
				// The selected row view is an II; with an empty spinner it is null and the
				// introducer id is saved as "".
				II ii = (II) spinnerIntroduce.getSelectedView();
				Introducer itr =null;
				String iid = "";
				if(ii!=null){
					itr = ii.getData();
					iid=itr.ckeyid;
				}
				
				// A clone is edited, so the patient field keeps its loaded values if the update
				// fails; the WHERE clause uses the original ckeyid.
				Patient p = (Patient) patient.clone();
				p.patient_name = names;
				p.patient_phone = phones;
				p.introducer_id = iid;
				// is_sync 2 marks the row as locally modified, and update_time is set to the
				// current time.
				p.is_sync = 2L;
				p.setUpdate_time(Utils.formatLongDateTime(new Date()));
				Class<Patient> c = Patient.class;
				ContentValues cv = DD.getContentValuesByEntity(p,false);
				long count  = DD.update(c, cv, "ckeyid = ?", new String[]{patient.ckeyid+""});
				if(count>0){
					T.showToast("修改成功", 1);
					doFinish();
				}else{
					T.showToast("修改失败", 1);
				}
			}
		});
		
	}
	private void findViews() {
		name = (EditText)findViewById(R.id.name);
		spinnerIntroduce = (Spinner)findViewById(R.id.spinner_introduce);
		phone = (EditText)findViewById(R.id.phone);
		list_medical_case = (ListView)findViewById(R.id.list_data);
	}
	/**
	 * Linear scan on ckeyid. With no match, for example an empty introducer_id, it returns 0,
	 * which is the placeholder when one was added.
	 */
	private int getPos(String itrID){
		for(int i =0;i<itrs.size();i++){
			if(itrs.get(i).ckeyid.equals(itrID)){
				return i;
			}
		}
		return 0;
	}
	
	
	/**
	 * The spinner row view, which shows only intr_name. It is passed to HAdapter as the item
	 * class, and onClick casts the selected view back to this type.
	 */
	public static class II extends BaseItem<Introducer>{
		TextView tv ;
		public II(Context context) {
			super(context);
			Utils.inflate(R.layout.text_view, this,true);
			tv = (TextView)findViewById(R.id.text_view);
		}
		@Override
		public void setData(Introducer d, int pos) {
			super.setData(d, pos);
			tv.setText(d.intr_name);
		}
	}
	
	
	/**
	 * Reuses convertView as a PatientDetailItem and calls showDelete on every row, so each case
	 * shows its delete control.
	 */
	private class HH extends HAdapter<PatientDetailCaseModel> {

		public HH(Context context,
				List<PatientDetailCaseModel> data,
				Class<? extends BaseItem<PatientDetailCaseModel>> clazz) {
			super(context, data, clazz);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PatientDetailItem item = null;
			if(convertView==null){
				item=(PatientDetailItem) newItem(clazz);
			}else{
				item = (PatientDetailItem)convertView;
			}
			item.showDelete();
			item.setData(data.get(position), position);
			return item;
		}
	}
	
	/**
	 * Deletes the case row and every CT, MedicalRecord and MedicalExpense row with that case id.
	 * It then removes the same model object from pdms and refreshes the adapter, so mcAdapter must
	 * already have been set by inFront.
	 */
	public void onEvent(PatientDetailItem.DeleteCaseEvent event){
		
		L.h(event.pdm.caseID+"");
		Class<MedicalCase> c = MedicalCase.class;
		PatientDetailCaseModel pdm = event.pdm;
		String caseID = pdm.caseID;
		DD.delete(c, new SelectInfo().selection("ckeyid = ?").selectionArgs(new String[]{caseID+""}));
		DD.delete(CT.class, new SelectInfo().selection(CT.C_CASE_ID+" = ?").selectionArgs(new String[]{caseID+""}));
		
		DD.delete(MedicalRecord.class, new SelectInfo().selection("case_id = ?").selectionArgs(new String[]{caseID+""}));
		DD.delete(MedicalExpense.class, new SelectInfo().selection(MedicalExpense.C_CASE_ID+" = ?").selectionArgs(new String[]{caseID+""}));
		pdms.remove(event.pdm);
		mcAdapter.notifyDataSetChanged();
	}
}
