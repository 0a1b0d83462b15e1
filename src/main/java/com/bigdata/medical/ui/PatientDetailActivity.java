/*
 * Shows one patient, looked up by the id passed through open(), with name, phone, introducer and a
 * list of that patient's medical cases, and offers actions to open, delete or add cases, add a
 * reminder, edit, call or transfer the patient. onInitData loads the patient and introducer and
 * attaches the list adapter, while onResume reloads the case rows in a background call and swaps
 * them into pdms in the front callback. pdms is the one list shared by the adapter, the click
 * handlers and the EventBus delete handler, so each change to it is followed by
 * notifyDataSetChanged. Transfer comes back through onActivityResult, which can close this screen.
 */
package com.bigdata.medical.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.HAdapter;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.entity.B_M;
import com.bigdata.medical.entity.PatientDetailCaseModel;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.bigdata.medical.widget.PatientDetailItem;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;
import com.veltatix.mydb.model.TableInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PatientDetailActivity extends BaseActivity{

	/**
	 * Intent extra key carrying the patient's ckeyid from open() to onInitData.
	 */
	private static final String P_A_T_ID = "p_a_t_id" ;
	private Patient patient;
	
	/**
	 * Throws at once on a null context or an empty id instead of starting a screen whose patient
	 * lookup in onInitData would throw later.
	 */
	public static void open(Context context, String patientID){
		if(context == null || patientID.isEmpty())
			throw new RuntimeException("Context异常 传进来病人信息为空："+patientID);
		Intent i = new Intent(context, PatientDetailActivity.class);
		i.putExtra(P_A_T_ID, patientID);
		context.startActivity(i);
	}
	
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy, so onEvent receives dialog confirmations
		// only while this activity is alive.
		EventBus.getDefault().register(this);;
		setContentViewWithActionBar(R.layout.activity_patient_detail);
		
		findViews();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onSetEvent() {
		listMedicalCase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes pdms directly, which lines up with the rows because adapter2
				// draws pdms in order.
				String cid = pdms.get(position).caseID;
				MedicalCaseDetail.open(mContext, cid);
			}
		});
		listMedicalCase.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The case model is passed as the dialog's object; onEvent deletes a case when a
				// DialogOkPressEvent arrives whose obj is such a model.
				new DeleteDialog(mContext,"提示","是否删除？",0,pdms.get(position)).show();
				return true;
			}
		});
		
		mTitleBar.setLeftBack();
		mTitleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen finishes right after launching the editor, so it is not left beneath
				// it.
				EditPatientActivity.open(mContext, patient);
				PatientDetailActivity.this.doFinish();
			}
		});
		textPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer, so it needs
				// the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + patient.patient_phone));   
				mContext.startActivity(intent);
			}
		});
		
		addCase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewMedicalCase.newCase(mContext, patient);
			}
		});
		addRemind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,CalendarActivity.class);
				// The whole Patient object goes into the extra, so Patient has to be Serializable
				// or Parcelable for this putExtra to compile.
				it.putExtra("patient", patient);
				it.putExtra("request","patient");
				startActivity(it);
			}
		});
		transferPatient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network connection the click does nothing and shows no message.
				if(!Utils.isNetworkConnected(PatientDetailActivity.this)){
					return;
				}
				Intent it = new Intent(PatientDetailActivity.this,TransferSelectDoctorActivity.class);
				it.putExtra("patient_id", patient.ckeyid);
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(it,1);
			}
			
		});
	}

	private ListView listMedicalCase;
	private TextView addCase;
	private TextView addRemind;
	private TextView textName;
	private TextView textPhone;
	private TextView textIntroduce;
	private TextView transferPatient ;

	HAdapter<PatientDetailCaseModel> adapter;
	private List<PatientDetailCaseModel> pdms ;
	/**
	 * This is the adapter actually set on the list; it reads pdms live on each call, so pdms must
	 * be non-null before the list asks for its count.
	 */
	BaseAdapter adapter2 = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; each row gets a fresh PatientDetailItem filled with its
			// model and position.
			PatientDetailItem item = new PatientDetailItem(mContext);
			item.setData(pdms.get(position),position);
			return item;
		}
		
		@Override
		public long getItemId(int position) {return 0;}
		@Override
		public Object getItem(int position) {return null;}
		@Override
		public int getCount() {
			return pdms.size();
		}
	};

	@Override
	protected void onInitData() {

		getTitleBar().setTitleText("病人详情");
		getTitleBar().setRightDrawable(R.drawable.btn_editor);
		String patientID = getIntent().getStringExtra(P_A_T_ID);

		// The +"" turns a null extra into the text "null" instead of a null selection argument.
		List<Patient> ps = DD.get(Patient.class, new SelectInfo()
				.selection("ckeyid =?")
				.selectionArgs(new String[]{patientID+""}));
		
		// Only the first row is used if several share the id.
		if(ps==null || ps.isEmpty())
			throw new RuntimeException("传进来病人信息为空");

		patient = ps.get(0);
		// pdms must exist before setAdapter, because getCount reads its size, and before getDBData
		// fills it.
		pdms =new ArrayList<>();
		textName.setText(patient.getPatient_name());
		textPhone.setText(patient.getPatient_phone());
		
		adapter = new HAdapter<PatientDetailCaseModel>(
				mContext, pdms, PatientDetailItem.class);
		listMedicalCase.setAdapter(adapter2);
		
		// introducer_id is matched against both intr_id and ckeyid, so either kind of id stored on
		// the patient finds the introducer.
		List<Introducer> itrs=DD.get(Introducer.class, new SelectInfo()
		.selection("intr_id =? or ckeyid =?")
		.selectionArgs(new String[]{patient.introducer_id,patient.introducer_id+""}));
		// Exactly one match shows its name; a null result, no match or several matches all show
		// the placeholder text.
		if(itrs!=null && itrs.size() ==1){
			Introducer itr = itrs.get(0);
			textIntroduce.setText(itr.intr_name);
		}else{
			textIntroduce.setText("无");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDBData();
	}

	/**
	 * Runs on every onResume, so cases added or deleted elsewhere show up on return. onBack
	 * reads the rows and inFront puts them in pdms on the UI thread, which the list requires.
	 */
	private void getDBData() {

		// Rows are collected in a local list on the background side, so pdms, which the adapter
		// reads, is touched only in inFront.
		final List<PatientDetailCaseModel> rows = new ArrayList<>();
		doBack(new B_M(this) {
			
			@Override
			public void onBack() {
				TableInfo ct = DD.getTableInfo(CT.class);
				TableInfo mcase = DD.getTableInfo(MedicalCase.class);
				// columns: plant time, case id, case name, repair doctor, latest CT path
				Cursor c = DD.rawQuery("select c."+MedicalCase.C_PLANT_TIME
						+",c.ckeyid"
						+",c.["+MedicalCase.C_NAME+"]"
						+",repair_doctor"
						+",(select "+CT.C_PATH+" from "+ct.getTableName()
						+" l where c.[ckeyid]=l.["+CT.C_CASE_ID
						+"] AND l.is_sync <> -1 order by "+ CT.C_CREATE+" desc limit 1 ) from "
						+mcase.getTableName() 
						+" c where "+MedicalCase.C_PAT_ID
						+"= '"+patient.ckeyid+"' "
						+" and is_sync <> -1 order by creation_time desc ", null);
				// Plant time (0), repair doctor (3) and CT path (4) are read by position, while
				// the case name and id are read by column name, so reordering the select list
				// changes those indexes.
				while(c.moveToNext()){
					PatientDetailCaseModel pdm = new PatientDetailCaseModel();
					pdm.patID = patient.ckeyid;
					pdm.record = c.getString(c.getColumnIndex(MedicalCase.C_NAME));
					pdm.caseID = c.getString(c.getColumnIndex("ckeyid"));
					// Column 3 holds the repair doctor id, which is turned into a name; an unknown
					// id gives an empty string rather than null.
					RepairDoctor repairdoctor=Laoye.getRepairDoctorByrepairId(c.getString(3));
					if(repairdoctor!=null){
						pdm.repairDoc=repairdoctor.doctor_name;
					}else{
						pdm.repairDoc="";
					}
					// This stays null when the case has no CT row, because the subquery then
					// yields nothing.
					pdm.CTUri = c.getString(4);
					pdm.time =  c.getString(0);
					rows.add(pdm);
				}
				c.close();
			}
			
			@Override
			public void inFront() {
				// Clearing before adding replaces the contents instead of appending, so repeated
				// resumes do not duplicate rows.
				pdms.clear();
				pdms.addAll(rows);
				adapter2.notifyDataSetChanged();
			}
		});
	}

	private void findViews() {
		textName = (TextView) findViewById(R.id.text_name);
		textPhone = (TextView) findViewById(R.id.text_phone);
		textIntroduce = (TextView) findViewById(R.id.text_introduce);
		listMedicalCase = (ListView) findViewById(R.id.list_medical_case);
		addCase = (TextView) findViewById(R.id.btn_add_new_case);
		addRemind = (TextView) findViewById(R.id.btn_add_new_remind);
		transferPatient = (TextView)findViewById(R.id.btn_transfer_patient);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes only when the transfer screen returned data whose "return" extra equals "true";
		// other request codes, or no data, keep the screen open.
		if (requestCode == 1 && data!=null && data.getStringExtra("return").contentEquals("true")) {
			finish();
		}
	}
	
	/**
	 * Payloads of any other type are ignored. The case is deleted through Laoye.FrontDelete, then
	 * the same object is removed from pdms and the list is redrawn without a database reload.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event){
		if (event.obj instanceof PatientDetailCaseModel) {
			Laoye.FrontDelete(MedicalCase.class,((PatientDetailCaseModel)event.obj).caseID);
			pdms.remove((PatientDetailCaseModel)event.obj);
			adapter2.notifyDataSetChanged();
		}
	}
}
