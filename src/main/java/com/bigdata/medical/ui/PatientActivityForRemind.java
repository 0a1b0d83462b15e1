/*
 * Lets the user pick one of their patients for the calendar. It loads every visible patient at
 * once with introducer name and expense count, filters that list in memory by the search text, and
 * on tap opens CalendarActivity with the chosen patient and the incoming selectday before closing
 * itself. patients holds the full query result, and mFilterPatientList, which backs the adapter,
 * is derived from it by update(), so each load must be followed by update(). EventBus is
 * registered only between onResume and onPause, so deletes and popup choices are received only
 * while the screen is in front.
 */
package com.bigdata.medical.ui;

import android.content.Intent;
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
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.PatientItem;
import com.bigdata.medical.widget.PopupUtils;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

//患者列表
public class PatientActivityForRemind extends BaseActivity {

    private ImageView search;
    private Button searchBtn;
    private ListView listview;
    private HAdapter<PatientActivity.CM> adapter;
    private List<PatientActivity.CM> patients = new ArrayList<PatientActivity.CM>();
    private List<PatientActivity.CM> mFilterPatientList = new ArrayList<PatientActivity.CM>();
    EditText mFilterEdit;
    String mFilterName;
    PopupUtils pu = new PopupUtils();
    /**
     * Read from the launching intent in onInitView and passed through unchanged to
     * CalendarActivity.
     */
    String selectday;

    @Override
    protected void onInitView(Bundle arg0) {
        setContentViewWithActionBar(R.layout.activity_patient_list2);
        mTitleBar.setTitleText("患者列表");// 设置标题名称
        findViews();
        selectday = getIntent().getStringExtra("selectday");

        // The adapter shows mFilterPatientList, not patients, so changes to patients appear only
        // after update() copies them over.
        adapter = new HAdapter<PatientActivity.CM>(this, mFilterPatientList, PatientItem.class);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onInitData() {
        getTitleBar().setLeftBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // Reloading on every resume picks up patients added or deleted elsewhere, and update()
        // reapplies any search text still in the box.
        getData();
        update();
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies all loaded patients into the displayed list, then keeps only those matching the
     * trimmed, lower-cased search text; a null or blank filter shows everyone.
     */
    private void update() {
        mFilterPatientList.clear();
        if (patients != null)
            mFilterPatientList.addAll(patients);

        if (mFilterName == null)
            return;

        String filterName = mFilterName.trim().toLowerCase();

        if (filterName.equals(""))
            return;
        // Walking backwards means removing index i never shifts an entry that has not been checked
        // yet. With filter li over Lin, Wang, Li: Li at index 2 is kept, then Wang at index 1 is
        // removed.
        int len = mFilterPatientList.size();
        for (int i = len - 1; i >= 0; i--) {
            PatientActivity.CM cm = mFilterPatientList.get(i);
            // A patient stays if the filter is a case-insensitive substring of either the name or
            // the phone.
            if (cm.p.patient_name.toLowerCase().contains(filterName) || cm.p.patient_phone.toLowerCase().contains(filterName))
                continue;
            mFilterPatientList.remove(i);
        }
    }

    public void getData() {
        patients.clear();
        // Uses the same user-scoped union as the main patient list, but selects every patient
        // column, has no limit, and keeps the introducer name exactly as the join gave it,
        // possibly null.
        String sql = "select a.*,b.intr_name,sum(ifnull(expense_num,0)) as expense_num from (select * from patient where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' union " +
                "select * from patient where ckeyid in (select patient_id from patient_introducer_map where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "') union " +
                "select * from patient where ckeyid in (select patient_id from patient_introducer_map where intr_id='" + UserInfoCache.getInstance().getUser().getId() + "')" +
                ") a " +
                "left join introducer b on a.[introducer_id]=b.[ckeyid] " +
                "left join medical_expense e on a.[ckeyid]=e.patient_id  where  a.is_sync <> -1  group by a.ckeyid,a.patient_name,a.patient_phone,a.patient_status,b.intr_name order by a.[update_time] desc";
        // There is no try/catch here, so a query error propagates to the caller.
        Cursor c = DD.rawQuery(sql, null);

        while (c.moveToNext()) {
            Patient p = DD.getEntityByCursor(c, Patient.class);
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

                Intent it = new Intent(PatientActivityForRemind.this, CalendarActivity.class);
                // A plain ListView has no header row, so position indexes the filtered list
                // directly.
                PatientActivity.CM cm = mFilterPatientList.get(position);

                it.putExtra("patient", cm.p);
                it.putExtra("request", "patient");
                it.putExtra("selectday", selectday);
                startActivity(it);

                // Finishing removes the picker, so going back from the calendar does not return
                // here.
                PatientActivityForRemind.this.finish();
            }
        });

        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pu.show(getTitleBar().getRightButton());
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
     * Handles only events whose obj is a Patient. It deletes the patient and the rows of three
     * related tables keyed by its ckeyid, then reloads and refilters so the entry disappears from
     * the shown list.
     */
    public void onEvent(DefaultDialog.DialogOkPressEvent event) {
        if (event.obj instanceof Patient) {
            Patient p = (Patient) event.obj;
            DD.delete(Patient.class, new SelectInfo().selection("ckeyid = ?").selectionArgs(new String[]{p.ckeyid + ""}));
            DD.delete(CT.class, new SelectInfo().selection(CT.C_PAT_ID + " = ?").selectionArgs(new String[]{p.ckeyid + ""}));
            DD.delete(MedicalRecord.class, new SelectInfo().selection("patient_id = ?").selectionArgs(new String[]{p.ckeyid + ""}));
            DD.delete(MedicalExpense.class, new SelectInfo().selection(MedicalExpense.C_PAT_ID + " = ?").selectionArgs(new String[]{p.ckeyid + ""}));
            getData();
            update();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Popup choices arrive as events; a flag other than the two handled values does nothing.
     */
    public void onEvent(PopupUtils.SelectPatientEvent selectPatientEvent) {
        if (selectPatientEvent.flag == 9) {
            openActivity(NewPatientActivity.class);

        } else if (selectPatientEvent.flag == 25) {
            openActivity(SelectContact.class);
        }

    }

}
