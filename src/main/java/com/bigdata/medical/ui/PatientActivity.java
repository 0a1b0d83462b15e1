/*
 * Shows the current user's patients in a pull-to-refresh list. Patients are loaded ten at a time
 * from a SQL query that joins each patient with its introducer name and summed expense count.
 * Typing in the search box replaces paging with a single name-match query and disables pulling;
 * clearing the box returns to paging from the first page. The patients list that backs the adapter
 * and the dragNum offset are shared by every load path, which must reset or adjust them together.
 * Long-press deletions and title-bar popup choices come back as EventBus events handled at the end
 * of the class.
 */
package com.bigdata.medical.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.bigdata.medical.db.Introducer;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltatix.mydb.in.DD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

//患者列表
public class PatientActivity extends BaseActivity {

    private ImageView search;
    private Button searchBtn;
    private PullToRefreshListView listview;
    private HAdapter<CM> adapter;
    private List<CM> patients = new ArrayList<CM>();
    private List<CM> mFilterPatientList = new ArrayList<CM>();
    EditText mFilterEdit;
    String mFilterName;
    PopupUtils popupMenu = new PopupUtils();

    /**
     * Pairs a Patient with the introducer name and expense count shown for it. equals is not
     * overridden, so list removal matches by identity, which lets onEvent remove exactly the row
     * that was long-pressed.
     */
    public static class CM {
        public Patient p;
        public String itr_name;
        public int materialNums;

        public CM(Patient p, String itr_name, int materialNums) {
            this.p = p;
            this.itr_name = itr_name;
            this.materialNums = materialNums;
        }

        @Override
        public String toString() {
            return "CM [p=" + p + ", itr_name=" + itr_name
                    + ", materialNums=" + materialNums + "]";
        }
    }

    //分页显示数据用
    int dragNum = 0;
    /**
     * showNum is the page size used as the SQL limit. dragNum, declared just above, is the offset
     * of the next page and equals the number of rows loaded by paging so far.
     */
    int showNum = 10;

    @Override
    protected void onInitView(Bundle arg0) {
        EventBus.getDefault().register(this);
        setContentViewWithActionBar(R.layout.activity_patient_list);//集成actionbar
        mTitleBar.setTitleText("患者列表");// 设置标题名称
        findViews();
        adapter = new HAdapter<CM>(this, patients, PatientItem.class);
        // PULL_FROM_END lets the user pull past the bottom of the list to fetch the next page; the
        // text watcher switches this off while a filter is active.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onInitData() {
        getTitleBar().setRightDrawable(R.drawable.btn_new);//动态设置右方按钮的图片
        getTitleBar().setLeftBack();
        popupMenu.init();
        popupMenu.getButtonImport().setText("导入");
        popupMenu.getButtonNew().setText("新建");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is loaded again from the first page, as MainPatientActivity does.
        patients.clear();
        dragNum = 0;
        // dragNum is reset together with the cleared list so the offset matches the empty list. If
        // search text survived the pause, the unpaged filter result is rebuilt instead of page
        // one.
        if (mFilterName == null || mFilterName.equals(""))
            getData();
        else
            filterData(mFilterName);
        adapter.notifyDataSetChanged();
    }

    private void update() {
        mFilterPatientList.clear();
        if (patients != null)
            mFilterPatientList.addAll(patients);


        if (mFilterName == null)
            return;

        String filterName = mFilterName.trim().toLowerCase();

        if (filterName.equals(""))
            return;
    }


    /**
     * Rebuilds patients with every matching patient in one query, with no limit or offset, so
     * dragNum is left alone and paging stays off while a filter is in use.
     */
    public void filterData(String s) {
        patients.clear();
        String s2 = "";
        // Null or empty text adds no condition, so every visible patient is returned. For the text
        // O'Neil the clause becomes like '%O''Neil%'.
        if (s != null && !s.equals("")) {
            // 转义单引号，防止拼接进SQL出错
            s2 = " and a.patient_name like '%" + s.replace("'", "''") + "%'";
        }
        // The derived table a unions the patients owned by the current user with those linked to
        // the user in patient_introducer_map, either as doctor or as introducer; union drops
        // duplicate rows. Left joins keep patients that have no introducer or no expenses, and
        // ifnull turns a missing expense_num into 0 before summing. Rows with is_sync equal to -1
        // are excluded, and the newest update_time comes first.
        String sql = "select a.doctor_id, a.ckeyid,a.[patient_name],a.[patient_phone],a.[patient_status],a.[update_time],b.intr_name,sum(ifnull(expense_num,0)) as expense_num " +
                "from " +
                "(select * from patient where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' union " +
                "select * from patient where ckeyid in (select patient_id from patient_introducer_map where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "') union " +
                "select * from patient where ckeyid in (select patient_id from patient_introducer_map where intr_id='" + UserInfoCache.getInstance().getUser().getId() + "')" +
                ") a " +
                "left join introducer b on a.[introducer_id]=b.[ckeyid] " +
                "left join medical_expense e on a.[ckeyid]=e.patient_id " +
                "where a.is_sync <> -1" + s2 + " group by a.ckeyid,a.patient_name,a.patient_status,b.intr_name order by a.[update_time] desc ";
        Cursor c;
        try {
            c = DD.rawQuery(sql, null);
            while (c.moveToNext()) {
                Patient p = DD.getEntityByCursor(c, Patient.class);
                String itr_name = c.getString(c.getColumnIndex("intr_name"));
                // When the join produced no introducer name, Laoye.getIntroducerNameByPatient is
                // asked for one and its intr_name is used.
                if (itr_name == null) {
                    Introducer i = new Laoye().getIntroducerNameByPatient(p);
                    itr_name = i.intr_name;
                }

                int nums = c.getInt(c.getColumnIndex("expense_num"));
                CM cm = new CM(p, itr_name, nums);
                patients.add(cm);
            }
            c.close();
        } catch (Exception e) {
            Log.e("sss", String.valueOf(e.getMessage()));
        }
    }


    public void getData() {
        // Same query as filterData without the name condition, but limited to showNum rows
        // starting at dragNum. Example: after two pages dragNum is 20, so the next call reads rows
        // 21 to 30 in update_time order.
        String sql = "select a.doctor_id, a.ckeyid,a.[patient_name],a.[patient_phone],a.[patient_status],a.[update_time],b.intr_name,sum(ifnull(expense_num,0)) as expense_num " +
                "from " +
                "(select * from patient where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' union " +
                "select * from patient where ckeyid in (select patient_id from patient_introducer_map where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "') union " +
                "select * from patient where ckeyid in (select patient_id from patient_introducer_map where intr_id='" + UserInfoCache.getInstance().getUser().getId() + "')" +
                ") a " +
                "left join introducer b on a.[introducer_id]=b.[ckeyid] " +
                "left join medical_expense e on a.[ckeyid]=e.patient_id " +
                "where a.is_sync <> -1" + " group by a.ckeyid,a.patient_name,a.patient_status,b.intr_name order by a.[update_time] desc limit "
                + showNum + " offset " + dragNum;
        // The list size and offset are recorded before the page is read so that a failure can undo
        // it.
        int startSize = patients.size();
        int startDrag = dragNum;
        Cursor c;
        try {
            c = DD.rawQuery(sql, null);
            while (c.moveToNext()) {
                Patient p = DD.getEntityByCursor(c, Patient.class);
                String itr_name = c.getString(c.getColumnIndex("intr_name"));
                if (itr_name == null) {
                    Introducer i = new Laoye().getIntroducerNameByPatient(p);
                    itr_name = i.intr_name;
                }
                int nums = c.getInt(c.getColumnIndex("expense_num"));
                CM cm = new CM(p, itr_name, nums);
                patients.add(cm);
                // dragNum advances once per row actually read, so a short last page of, say, 4
                // rows moves the offset by 4 and not by showNum.
                dragNum++;
            }
            c.close();
        } catch (Exception e) {
            // Dropping the rows appended before the failure and restoring dragNum leaves the list
            // exactly as it was. The next pull then retries the same page rather than skipping or
            // repeating rows.
            patients.subList(startSize, patients.size()).clear();
            dragNum = startDrag;
            Log.e("sss", "getData failed", e);
        }
    }

    /**
     * onRefresh loads synchronously and then posts a message here. Notifying the adapter and
     * ending the refresh indicator therefore run on a later pass of the main message loop, not
     * inside the refresh callback.
     */
    Handler refresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }
    };

    @Override
    protected void onSetEvent() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats position 0 as the pull-to-refresh list's header row, so item n
                // of patients sits at position n + 1.
                PatientDetailActivity.open(mContext, patients.get(position - 1).p.ckeyid);
            }
        });

        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show(getTitleBar().getRightButton());
            }

        });

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "正在加载";

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getData();
                refresh.sendMessage(refresh.obtainMessage());
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Uses the same one-row offset as the click handler. The CM itself is handed to
                // the dialog so that onEvent can recognise it and remove that exact entry.
                DeleteDialog df = new DeleteDialog(mContext, "警告", "是否删除该患者？", 0, patients.get(arg2 - 1));
                df.show();
                return true;
            }
        });

        mFilterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mFilterName = s.toString();

                if (mFilterName == null || mFilterName.equals("")) {//如果搜索内容为空,分页显示
                    // Switching back to paging restarts from page one, so dragNum must be reset
                    // along with clearing the list.
                    dragNum = 0;
                    patients.clear();
                    getData();
                    listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {//根据搜索框内容过滤
                    filterData(mFilterName);
                    // Pulling is disabled because filterData has already loaded every match, and a
                    // getData page appended after it would be unfiltered.
                    listview.setMode(PullToRefreshBase.Mode.DISABLED);
                }

                adapter.notifyDataSetChanged();

            }
        });
    }

    private void findViews() {
        search = (ImageView) findViewById(R.id.search);
        searchBtn = (Button) findViewById(R.id.search_btn);
        listview = (PullToRefreshListView) findViewById(R.id.introducer_info_list_view);
        mFilterEdit = (EditText) findViewById(R.id.search_edit);
        searchBtn.setOnClickListener(this);
    }

    /**
     * searchBtn is bound to this empty handler; filtering is driven only by the text watcher.
     */
    @Override
    public void onClick(View v) {

    }

    /** The header of the layout shared with MainPatientActivity: this list offers no sorting. */
    public void myon(View v) {
    }

    /** 分组 of the shared layout: this list has no group route. */
    public void group(View v) {
    }

    /**
     * Runs when a dialog posts DialogOkPressEvent through EventBus. Only events carrying a CM, as
     * the long-press dialog's do, are handled.
     */
    public void onEvent(DefaultDialog.DialogOkPressEvent event) {

        if (event.obj instanceof CM) {

            CM cm = (CM) event.obj;
            Patient p = cm.p;

            // The patient row and the rows of each related table that reference its ckeyid are
            // removed through Laoye.FrontDelete.
            Laoye.FrontDelete(Patient.class, p.ckeyid);
            Laoye.FrontDelete(CT.class, CT.C_PAT_ID + " = ?", p.ckeyid);
            Laoye.FrontDelete(MedicalCase.class, MedicalCase.C_PAT_ID + " = ?", p.ckeyid);
            Laoye.FrontDelete(MedicalRecord.class, "patient_id = ?", p.ckeyid);
            Laoye.FrontDelete(MedicalExpense.class, MedicalExpense.C_PAT_ID + " = ?", p.ckeyid);
            Laoye.FrontDelete(Calendar.class, Calendar.C_PAT_ID + " = ?", p.ckeyid);
            // Decrementing keeps the paging offset aligned with the database. With 20 rows loaded
            // and one deleted, 19 remain, so the next page must start at offset 19 or it would
            // skip a row. While filtering, dragNum is 0 and stays there.
            if (patients.remove(cm) && dragNum > 0)
                dragNum--;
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
