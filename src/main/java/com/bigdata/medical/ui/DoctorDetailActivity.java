/*
 * Shows the doctor passed in the intent extra "doctor" and lists the patients linked to that
 * doctor and the signed-in user. onInitView fills the header and builds an HAdapter over the
 * patients field. onResume calls getData to refill that field and then notifies the adapter.
 * Tapping the number places a call, tapping a row opens the patient's detail screen, and a long
 * press shows a DeleteDialog whose OK event comes back over EventBus to onEvent, which hands the
 * patient's rows to Laoye.FrontDelete and reloads through onResume. EventBus is registered in
 * onInitView, dropped in onPause and restored in onResume.
 */
package com.bigdata.medical.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.HAdapter;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.entity.DoctorInfo;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.bigdata.medical.widget.PatientItem;
import com.veltatix.mydb.in.DD;

import de.greenrobot.event.EventBus;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

public class DoctorDetailActivity extends BaseActivity {
    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentViewWithActionBar(R.layout.activity_doctor_detail);
        EventBus.getDefault().register(this);
        mTitleBar.setTitleText("医生详情");
        mTitleBar.setLeftBack();
        mNameText = (TextView) findViewById(R.id.doctor_detail_name);
        mNumberText = (TextView) findViewById(R.id.doctor_detail_number);
        imageview= (CubeImageView) findViewById(R.id.doctor_detail_header);
        mDoctor = (DoctorInfo) getIntent().getSerializableExtra("doctor");
        mPatientListView = (ListView) findViewById(R.id.doctor_detail_list_view);
        // getData clears and refills the patients field in place and never reassigns it, and
        // onResume notifies this adapter after each refill.
        adapter=new HAdapter<>(this,patients,PatientItem.class);
        mPatientListView.setAdapter(adapter);
        // When the extra is missing, the header keeps the layout's defaults.
        if (mDoctor != null) {
            mNameText.setText(mDoctor.doctor_name);
            mNumberText.setText(mDoctor.doctor_phone);
            imageview.loadImage(App.imageLoader,mDoctor.doctor_image);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        // Unregistering here means dialog confirmations posted while another screen is in front
        // don't reach this activity; onResume registers it again.
        super.onPause();
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }
    /**
     * Rebuilds the patient list. Rows must match this doctor and have the signed-in user as
     * introducer, and patients with is_sync -1 are left out. Missing expenses count as 0 in the
     * sum. Rows are grouped by patient, so each patient yields one entry.
     */
    public void getData() {
        patients.clear();
        // The where clause on b keeps only mapped rows, while the left joins keep patients with no
        // introducer or expense rows. A patient with expenses of 100 and 50 sums to 150; a patient
        // with no expense rows gets one null row, which ifnull turns into 0.
        String s="select a.*,sum(ifnull(expense_num,0)) as expense_num," +
                "i.intr_name from patient a left join patient_introducer_map b on a.[ckeyid]=b.[patient_id] left join introducer i on a.[introducer_id]=i.[ckeyid]"+
                " left join medical_expense e on a.[ckeyid]=e.patient_id where b.[doctor_id]=? and b.[intr_id]=? and a.is_sync<> -1 group by a.ckeyid";
        try {
            // The bind values follow the placeholders in order: the doctor id first, then the
            // signed-in user's id.
            Cursor c=DD.rawQuery(s,new String[]{String.valueOf(mDoctor.doctor_id), String.valueOf(UserInfoCache.getInstance().getUser().getId())});
            while (c.moveToNext()){
                Patient p= DD.getEntityByCursor(c, Patient.class);
                // The summed column is read with getInt, so the total arrives as an integer.
                int nums=c.getInt(c.getColumnIndex("expense_num"));
                String itr_name=c.getString(c.getColumnIndex("intr_name"));
                // intr_name is null when the patient's introducer_id matches no introducer row, so
                // the name is looked up through Laoye.getIntroducerNameByPatient instead.
                if(itr_name==null){
                 Introducer i= new Laoye().getIntroducerNameByPatient(p);
                    itr_name=i.intr_name;
                }
                PatientActivity.CM cm=new PatientActivity.CM(p,itr_name,nums);
                patients.add(cm);
            }
            c.close();
        }catch (Exception ex){
         Log.e("error",String.valueOf(ex.getMessage()));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onInitView has already registered before the first resume, and EventBus rejects
        // registering the same subscriber twice, so registration happens only after onPause has
        // dropped it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
         getData();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onInitData() {

    }


   /**
    * Sends the same ACTION_CALL intent as the number text's click listener. ACTION_CALL dials at
    * once and needs the CALL_PHONE permission.
    */
   public void myon(View v){
       Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mDoctor.doctor_phone));
       mContext.startActivity(intent);
   }
    @Override
    protected void onSetEvent() {
        mNumberText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mDoctor.doctor_phone));
                mContext.startActivity(intent);
            }
        });
        mPatientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                //前台调用接口进入新界面
                PatientDetailActivity.open(mContext, patients.get(arg2).p.ckeyid);
            }
        });
        mPatientListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes patients directly, and the Patient travels with the dialog
                // and returns as the obj of the OK event.
                new DeleteDialog(mContext,"提示","是否删除该患者？",0, patients.get(position).p).show();
                return true;
            }
        });
    }

    /**
     * Events whose obj is not a Patient are ignored. Laoye.FrontDelete gets the patient by id,
     * then the CT, case, record, expense and calendar rows that match the patient id.
     */
    public void onEvent(DefaultDialog.DialogOkPressEvent event) {
        if (event.obj instanceof Patient) {
            Patient p = (Patient) event.obj;
            String[] whereArgs = new String[1];
            whereArgs[0] = p.ckeyid + "";
            Laoye.FrontDelete(Patient.class, p.ckeyid);
            Laoye.FrontDelete(CT.class, CT.C_PAT_ID +" = ?",p.ckeyid);
            Laoye.FrontDelete(MedicalCase.class, MedicalCase.C_PAT_ID +" = ?",p.ckeyid);
            Laoye.FrontDelete(MedicalRecord.class, "patient_id = ?",p.ckeyid);
            Laoye.FrontDelete(MedicalExpense.class, MedicalExpense.C_PAT_ID +" = ?",p.ckeyid);
            Laoye.FrontDelete(Calendar.class, Calendar.C_PAT_ID+" = ?",p.ckeyid);
            // Calling onResume re-registers if needed, re-runs getData and refreshes the adapter,
            // so the removed patient drops out of the list.
            onResume();
        }
    }
    private HAdapter<PatientActivity.CM> adapter;
    ListView mPatientListView;
    DoctorInfo mDoctor;
    TextView mNameText;
    CubeImageView imageview;
    TextView mNumberText;
    private List<PatientActivity.CM> patients = new ArrayList<PatientActivity.CM>();
}
