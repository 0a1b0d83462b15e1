/*
 * Home screen fragment: it inflates the home layout, wires the title bar buttons to the host's
 * side menus, and sends each tile click to a screen, or to login when the stored login flag is
 * false. On each resume it queries the database in the background and stores three numbers in
 * fields: the patient count, the expense total, and the count of patients with no expense row.
 */
package com.bigdata.medical.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigdata.medical.R;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.entity.B_M;
import com.bigdata.medical.ui.CalendarListActivity;
import com.bigdata.medical.ui.DoctorLibraryActivity;
import com.bigdata.medical.ui.HomeActivity;
import com.bigdata.medical.ui.IntroducerInfoActivity;
import com.bigdata.medical.ui.LoginActivity;
import com.bigdata.medical.ui.PatientActivity;
import com.bigdata.medical.ui.PatientActivityNoPlant;
import com.bigdata.medical.ui.PatientActivityNoRepair;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.widget.TitleBar;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.TableInfo;

public class HomeFragment extends BaseFragment {

    private TitleBar mTitleBar;
    private View mCreatePatient;
    private View mSchedule;
    private View mPlanted;
    private View mIntroducer;
    private View mPatientLibrary;
    private View mDoctorLibrary;
    private View mImplant;

    /**
     * Set on a pool thread by the queries in onResume, not on the UI thread.
     */
    private int patientCount;
    private int noRepairCount;
    private int expenseTotal;
    private MyPageChangeListener myPageChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.activity_home, container, false);
        mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
        mCreatePatient = v.findViewById(R.id.home_create_patient);
        mSchedule = v.findViewById(R.id.home_schedule);
        // Bound to home_no_rerpaier; onClick opens PatientActivityNoRepair for it.
        mPlanted = v.findViewById(R.id.home_no_rerpaier);
        mIntroducer = v.findViewById(R.id.home_introducer);
        mPatientLibrary = v.findViewById(R.id.home_patient_library);
        mDoctorLibrary = v.findViewById(R.id.home_dr_library);
        mTitleBar.setTitleText("首页");
        mTitleBar.setLeftDrawable(R.drawable.btn_menu);
        mTitleBar.setRightDrawable(R.drawable.login);
        // Both title buttons cast the host to HomeActivity, so this fragment must live in one or
        // the click throws ClassCastException.
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showLeft();
            }
        });
        mTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showRight();
            }
        });
        mCreatePatient.setOnClickListener(this);
        mIntroducer.setOnClickListener(this);
        mPatientLibrary.setOnClickListener(this);
        mSchedule.setOnClickListener(this);
        mPlanted.setOnClickListener(this);
        mDoctorLibrary.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The queries run in onBack on the pool; inFront is empty, so the view is not refreshed
        // here.
        doBack(new B_M(getActivity()) {
            @Override
            public void onBack() {
                TableInfo pt = TableInfo.get(Patient.class);
                TableInfo et = TableInfo.get(MedicalExpense.class);
                // Counts patient rows by ckeyid.
                String sql1 = "select count(ckeyid) from " + pt.getTableName();
                // Sums the MedicalExpense.C_NUM column over all expense rows.
                String sql2 = "select sum(" + MedicalExpense.C_NUM + ") from " + et.getTableName();
                // Counts patients whose ckeyid never appears as a patient id in the expense table,
                // that is, patients with no expense row yet.
                String sql3 = "select count(ckeyid) from " + pt.getTableName() + " where ckeyid not in(select " + MedicalExpense.C_PAT_ID + " from " + et.getTableName() + ")";
                Cursor c1 = DD.rawQuery(sql1, null);
                // When the query returns no row, the field keeps its earlier value.
                if (c1.moveToFirst()) {
                    patientCount = c1.getInt(0);
                }
                // Each cursor is closed before the variable is reused for the next query.
                c1.close();
                c1 = DD.rawQuery(sql2, null);
                if (c1.moveToFirst()) {
                    expenseTotal = c1.getInt(0);
                }
                c1.close();
                c1 = DD.rawQuery(sql3, null);
                if (c1.moveToFirst()) {
                    noRepairCount = c1.getInt(0);
                }
                c1.close();
            }

            @Override
            public void inFront() {
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent it = null;
        // Login is checked first on every tile click; when the user is logged out, every tile
        // opens LoginActivity.
        if (!SharePreferencesOperator.GetInstance().getLoginFlag(getActivity())) {
            it = new Intent(getActivity(), LoginActivity.class);
            startActivity(it);
        } else {
            if (v == mCreatePatient) {
                openActivity(PatientActivityNoPlant.class);
            } else if (v == mSchedule) {
                openActivity(CalendarListActivity.class);
            } else if (v == mPlanted) {
                openActivity(PatientActivityNoRepair.class);
            } else if (v == mIntroducer) {
                // These two branches build an Intent that is started below. The other branches
                // start their screen directly and leave it null, so no screen starts twice.
                it = new Intent(getActivity(), IntroducerInfoActivity.class);
            } else if (v == mPatientLibrary) {
                openActivity(PatientActivity.class);
            } else if (v == mDoctorLibrary) {
                it = new Intent(getActivity(), DoctorLibraryActivity.class);
            }
            if (it != null) {
                startActivity(it);
            }
        }
    }

    public void setMyPageChangeListener(MyPageChangeListener l) {
        myPageChangeListener = l;
    }

    /**
     * Callback taking a selected page position; setMyPageChangeListener stores it.
     */
    public static interface MyPageChangeListener {
        public void onPageSelected(int position);
    }
}
