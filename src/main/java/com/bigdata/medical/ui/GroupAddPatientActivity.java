/*
 * Lists the signed-in doctor's patients from the local database so the user can tick some and add
 * them to a group whose name and key come in the launching intent. Every load path fills the
 * shared patients list, which the adapter shows directly; getData appends pages of showNum rows
 * starting at dragNum, while filterData replaces the list with every name match and turns paging
 * off. onResume resets the paging state before newupdate, the header sort buttons reload sorted
 * from the first page, and pulling from the list end loads the next page with the current sort.
 * The title-bar button hands the whole list to GroupAddPatientRunnable on a new thread, and
 * mAddPatientHandler receives its result.
 */
package com.bigdata.medical.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.MyGroupAdapter;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.runnable.GroupAddPatientRunnable;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.PopupUtils;
import com.bigdata.medical.widget.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupAddPatientActivity extends BaseActivity {
    private ImageView search;
    private Button searchBtn;
    private PullToRefreshListView listview;
    private MyAdapter adapter;
    /**
     * Shared with the adapter and GroupAddPatientRunnable, so clearing or appending here changes
     * both the visible rows and what gets submitted.
     */
    private List<PatientActivity.CM> patients = new ArrayList<>();//病人列表
    private String name;
    private String ckeyid;
    /**
     * Keys of patients already in the group; matching rows show an image instead of a checkbox.
     */
    private List<String> patient_ckeyIds;


    private List<PatientActivity.CM> mFilterPatientList = new ArrayList<>();//查询的病人列表
    EditText mFilterEdit;
    String mFilterName;

    /**
     * Offset for the next page and count of rows loaded so far; getData adds one per row read, so
     * after a full first page of 50 rows the next query starts at offset 50.
     */
    int dragNum = 0;
    /**
     * Page size used as the SQL limit.
     */
    int showNum = 50;
    /**
     * Current sort column and direction, reused by pull-to-load and by clearing the search box so
     * later pages follow the same order.
     */
    sort_name sort_flag = sort_name.update_time;
    sort_status sort_status_flag = sort_status.desc;

    enum sort_name {
        update_time, patient_name, patient_status, introducer_id, expense_num
    }

    enum sort_status {
        asc, desc
    }

    /**
     * Every sort header does the same steps: drop the loaded rows and reset the offset so the new
     * order starts from row zero, reload, re-enable pulling for more pages, then refresh the
     * adapter.
     */
    public void myon(View view) {
        switch (view.getId()) {
            case R.id.sanchu:
                mFilterEdit.setText("");
                break;
            case R.id.xinming:
                dragNum = 0;
                patients.clear();
                sortList(sort_name.patient_name);
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                adapter.notifyDataSetChanged();
                break;
            case R.id.zhuangtai:
                dragNum = 0;
                patients.clear();
                sortList(sort_name.patient_status);
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                adapter.notifyDataSetChanged();
                break;
            case R.id.jieshaoren:
                dragNum = 0;
                patients.clear();
                sortList(sort_name.introducer_id);
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                adapter.notifyDataSetChanged();
                break;
            case R.id.shuliang:
                dragNum = 0;
                patients.clear();
                sortList(sort_name.expense_num);
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Flips the direction only when the same column is pressed again while ascending; any other
     * case sorts ascending. From update_time desc, pressing name gives name asc, again gives name
     * desc, and a third press gives name asc.
     */
    private void sortList(sort_name SortName) {
        if (sort_flag.equals(SortName) && sort_status_flag.equals(sort_status.asc)) {
            // The chosen direction is stored only after getData runs, so the query uses the
            // parameter and not the old flag.
            getData(SortName.name(), sort_status.desc.name());
            sort_status_flag = sort_status.desc;
        } else {
            getData(SortName.name(), sort_status.asc.name());
            sort_status_flag = sort_status.asc;
        }
        // Recorded last so the next press compares against this column.
        sort_flag = SortName;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy so the onEvent handlers below receive
        // dialog and popup events only while this activity exists.
        EventBus.getDefault().register(this);
        setContentViewWithActionBar(R.layout.activity_my_group_add_patient_list);
        mTitleBar.setLeftBack();
        mTitleBar.setTitleText("选择患者");
        /** 获取组名已经ckeyid */
        Intent mIntent = getIntent();
        name = mIntent.getStringExtra("name");
        ckeyid = mIntent.getStringExtra("ckeId");
        // Read before findViews and the adapter are built, because each row compares its patient
        // key against this list.
        patient_ckeyIds = mIntent.getStringArrayListExtra("patient_ckeyIds");
        findViews();
        // The adapter wraps the same list instance that the load methods fill, so they never need
        // to replace it.
        adapter = new MyAdapter(patients);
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
        getTitleBar().setLeftBack();
        TextDrawable btn_find = new TextDrawable(this);
        btn_find.setText("添加");
        btn_find.setTextColor(Color.rgb(255, 255, 255));
        getTitleBar().setRightDrawable(btn_find);
    }

    public void newupdate() {
        // A non-empty search term shows every match in one query with pull-to-load disabled,
        // because filterData does not page.
        if (mFilterName != null && !mFilterName.equals("")) {
            filterData(mFilterName);
            listview.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            // Column qualified with the patient subquery alias. Unlike the pull and sort paths,
            // this does not reset dragNum or clear the list; onResume resets dragNum and clears
            // the list before calling here.
            getData("a.[" + sort_name.update_time.name() + "]", sort_status.desc.name());
            sort_flag = sort_name.update_time;
            sort_status_flag = sort_status.desc;
        }
        // One notify covers both branches, as neither load method touches the adapter itself.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means returning from another screen reloads from the first page instead
        // of appending duplicates.
        dragNum = 0;
        patients.clear();
        newupdate();
    }

    private void update() {
        mFilterPatientList.clear();
        if (patients != null) {
            mFilterPatientList.addAll(patients);
        }
        if (mFilterName != null && !mFilterName.trim().toLowerCase().equals("")) {

        } else {

        }
    }

    /**
     * Loads every patient whose name contains the term, newest update first, with no limit or
     * offset, so dragNum is left untouched; an empty or null term loads every patient.
     */
    public void filterData(String filterWord) {
        patients.clear();
        String keySelect = "";
        if (filterWord != null && !filterWord.equals("")) {
            // 单引号转义，避免输入内容破坏 SQL 语句
            keySelect = " and a.patient_name like '%" + filterWord.replace("'", "''") + "%'";

        }

        // Patients owned by the doctor are unioned with those linked through
        // patient_introducer_map, a display name is joined from the introducer or doctor tables,
        // and expenses are summed per patient with missing amounts counted as zero; rows with
        // is_sync -1 are left out.
        String s = "select a.doctor_id, a.ckeyid,a.[patient_name],a.[patient_phone],a.[patient_status],a.[update_time],b.name,sum(ifnull(expense_num,0)) as expense_num from"
                + " (select * from patient where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' union "
                + "select * from patient where ckeyid in (select patient_id from patient_introducer_map where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' or intr_id='" + UserInfoCache.getInstance().getUser().getId() + "')) a "
                + "left join (select i.intr_name as name,m.patient_id  from introducer i,patient_introducer_map m where m.[intr_id]=i.[ckeyid] and "  //关联介绍人与患者信息表和介绍人信息表
                + "m.doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' "
                + " union select i.intr_name as name,m.patient_id from introducer i,patient_introducer_map m where m.[intr_id]=i.[intr_id] "
                + " and m.doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' "
                + " union select d.doctor_name as name,m.patient_id from doctor d, patient_introducer_map m where m.[intr_id]=d.[doctor_id] and m.doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' " + " ) b on a.ckeyid=b.patient_id "
                + "left join medical_expense e on a.[ckeyid]=e.patient_id where a.is_sync <> -1 " + keySelect + " group by a.ckeyid,a.patient_name,a.patient_status,b.name order by a.[update_time] desc ";

        // Failures are only logged, leaving whatever rows were added before the error in the list.
        try {
            Cursor c = DD.rawQuery(s, null);
            while (c.moveToNext()) {
                Patient p = DD.getEntityByCursor(c, Patient.class);
                String itr_name = c.getString(c.getColumnIndex("name"));
                int nums = c.getInt(c.getColumnIndex("expense_num"));
                PatientActivity.CM cm = new PatientActivity.CM(p, itr_name, nums);
                patients.add(cm);
            }
            c.close();
        } catch (Exception e) {
            Log.e("sss", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Appends one page to patients without clearing it; callers clear first when starting over.
     * The condition and sort strings go into the ORDER BY verbatim, so they must be valid column
     * and direction text.
     */
    public void getData(String condition, String sort) {
        String s = "select a.doctor_id, a.ckeyid,a.[patient_name],a.[patient_phone],a.[patient_status],a.[update_time],b.name,sum(ifnull(expense_num,0)) as expense_num from"
                + " (select * from patient where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' union "
                + "select * from patient where ckeyid in (select patient_id from patient_introducer_map where doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' or intr_id='" + UserInfoCache.getInstance().getUser().getId() + "')) a "
                + "left join (select i.intr_name as name,m.patient_id  from introducer i,patient_introducer_map m where m.[intr_id]=i.[ckeyid] and "  //关联介绍人与患者信息表和介绍人信息表
                + "m.doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' "
                + " union select i.intr_name as name,m.patient_id from introducer i,patient_introducer_map m where m.[intr_id]=i.[intr_id] "
                + " and m.doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' "
                + " union select d.doctor_name as name,m.patient_id from doctor d, patient_introducer_map m where m.[intr_id]=d.[doctor_id] and m.doctor_id='" + UserInfoCache.getInstance().getUser().getId() + "' " + " ) b on a.ckeyid=b.patient_id "
                + "left join medical_expense e on a.[ckeyid]=e.patient_id where a.is_sync <> -1 group by a.ckeyid,a.patient_name,a.patient_status,b.name order by " + condition + " " + sort + " limit " + showNum + " offset " + dragNum;
        try {
            Cursor c = DD.rawQuery(s, null);
            while (c.moveToNext()) {
                Patient p = DD.getEntityByCursor(c, Patient.class);
                String itr_name = c.getString(c.getColumnIndex("name"));
                int nums = c.getInt(c.getColumnIndex("expense_num"));
                PatientActivity.CM cm = new PatientActivity.CM(p, itr_name, nums);
                patients.add(cm);
                // Counted per row actually read, so a short last page advances the offset only by
                // the rows returned.
                dragNum++;
            }
            c.close();
        } catch (Exception e) {
            Log.e("sss", String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onSetEvent() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts a header row at position 0, so the data index is
                // one less.
                PatientDetailActivity.open(mContext, patients.get(position - 1).p.ckeyid);
            }
        });


        getTitleBar().setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /** 发送网络请求提交患者*/
                GroupAddPatientRunnable mGroupAddPatientRunnable = new GroupAddPatientRunnable(mAddPatientHandler, name, ckeyid, patients);
                new Thread(mGroupAddPatientRunnable).start();
            }
        });

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loading runs synchronously on this callback, and the message defers the adapter
                // refresh and the end of the refresh animation until a later pass of the main
                // loop.
                String label = "正在加载";
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Uses the current sort so the next page continues the same order after offset
                // dragNum.
                getData(sort_flag.name(), sort_status_flag.name());
                refresh.sendMessage(refresh.obtainMessage());
            }
        });

        mFilterEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Each edit reloads from scratch: a term replaces the list with matches, and an empty
            // box goes back to paged loading from the first row in the last chosen order.
            public void afterTextChanged(Editable s) {
                mFilterName = s.toString();
                if (mFilterName != null && !mFilterName.equals("")) {
                    filterData(mFilterName);
                    listview.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    dragNum = 0;
                    patients.clear();
                    getData(sort_flag.name(), sort_status_flag.name());
                    listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Runs on the main thread after onRefresh has appended the page.
     */
    Handler refresh = new Handler() {
        public void handleMessage(android.os.Message msg) {
            adapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }
    };


    private void findViews() {
        search = (ImageView) findViewById(R.id.search_image);
        searchBtn = (Button) findViewById(R.id.sanchu);
        listview = (PullToRefreshListView) findViewById(R.id.introducer_info_list_view);
        mFilterEdit = (EditText) findViewById(R.id.search_edit_name);
        // Clearing the text goes through afterTextChanged, which restores the paged list.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("searchBtn", "111111");
                mFilterEdit.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Handles a confirmed dialog only when it carries a patient row: removes the patient and its
     * CT, case, record, expense and calendar rows by patient key, then drops the row from the list
     * in place.
     */
    public void onEvent(DefaultDialog.DialogOkPressEvent event) {
        if (event.obj instanceof PatientActivity.CM) {
            PatientActivity.CM cm = (PatientActivity.CM) event.obj;
            Patient p = cm.p;

            Laoye.FrontDelete(Patient.class, p.ckeyid);
            Laoye.FrontDelete(CT.class, CT.C_PAT_ID + " = ?", p.ckeyid);
            Laoye.FrontDelete(MedicalCase.class, MedicalCase.C_PAT_ID + " = ?", p.ckeyid);
            Laoye.FrontDelete(MedicalRecord.class, "patient_id = ?", p.ckeyid);
            Laoye.FrontDelete(MedicalExpense.class, MedicalExpense.C_PAT_ID + " = ?", p.ckeyid);
            Laoye.FrontDelete(Calendar.class, Calendar.C_PAT_ID + " = ?", p.ckeyid);

            // Removed by object identity, so paging state is not recounted and dragNum stays as it
            // was.
            patients.remove(cm);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 选择手机通讯录或新建患者的事件
     */
    public void onEvent(PopupUtils.SelectPatientEvent event) {

        // Other flag values are ignored.
        if (event.flag == 9) {//新建患者
            openActivity(NewPatientActivity.class);
        } else if (event.flag == 25) {//从手机通讯录中
            Intent it = new Intent(mContext, SelectContact.class);
            it.putExtra("parent", "patient");
            startActivity(it);
        }

    }
    /**
     * A result of -1 from the runnable closes the screen; every other value shows the network
     * failure toast and keeps the selection.
     */
    private Handler mAddPatientHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    finish();
                    break;
                default:
                    Toast.makeText(GroupAddPatientActivity.this, "操作失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Binds each patient to a row with status, introducer, material count and a checkbox that
     * writes back to the patient's checked flag.
     */
    public class MyAdapter extends MyGroupAdapter<PatientActivity.CM> {

        public MyAdapter(List<PatientActivity.CM> patients) {
            super(patients, GroupAddPatientActivity.this, R.layout.group_item_add_patient);

        }

        @Override
        public void oper(ViewHolder vh, final PatientActivity.CM o, int position) {
            TextView textName = (TextView) vh.findViewById(R.id.text_name);
            TextView textItrName = (TextView) vh.findViewById(R.id.text_itr_name);
            TextView text_state = (TextView) vh.findViewById(R.id.text_state);
            TextView text_material_num = (TextView) vh.findViewById(R.id.text_material_num);
            final ImageView text_zhuan = (ImageView) vh.findViewById(R.id.text_zhuan);
            final TextView text_zhuanbai = (TextView) vh.findViewById(R.id.text_zhuanbai);
            CheckBox checkBox = (CheckBox) vh.findViewById(R.id.checkBox);
            ImageView imageview = (ImageView) vh.findViewById(R.id.checkBox_iamgeview);
            // Defaults are set first so a row reused from another patient does not keep that
            // patient's icons.
            text_zhuan.setVisibility(View.GONE);
            text_zhuanbai.setVisibility(View.VISIBLE);
            imageview.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);

            textName.setText(o.p.patient_name);
            int i = o.p.patient_status;
            // The first call's result is discarded; only the second is displayed.
            getState(i);
            text_state.setText(getState(i));

            // One database query per bound row: a map entry where this user is the introducer
            // swaps the plain marker for the transfer icon.
            SelectInfo select = new SelectInfo();
            select.selection("patient_id = ? and intr_id=?");
            select.selectionArgs(new String[]{o.p.ckeyid + "", UserInfoCache.getInstance().getUser().getId()});
            List<Patient_Introducer_Map> list = DD.get(Patient_Introducer_Map.class, select);
            if (list != null && list.size() != 0) {
                text_zhuan.setVisibility(View.VISIBLE);
                text_zhuanbai.setVisibility(View.GONE);
            }

            textItrName.setText(o.itr_name);
            text_material_num.setText(o.materialNums + "颗");
            // If a row view is reused, the listener must be replaced before setChecked, or
            // setChecked would fire the previous item's listener and overwrite that item's flag.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    o.p.setChecked(isChecked);
                }
            });
            checkBox.setChecked(o.p.isChecked());

            String p_cheyId = o.p.ckeyid;

            Log.e("patient_ckeyIds", "" + String.valueOf(patient_ckeyIds));
            Log.e("patient_ckeyIds", p_cheyId + "");
            // Patients already in the group show the image and hide the checkbox, so they cannot
            // be ticked again from this row.
            for (String pa : patient_ckeyIds) {
                if (p_cheyId.equals(pa)) {
                    imageview.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Maps status 0 to 3 to a label and a color resource and colors the whole label; any other
         * value yields an empty label with color 0, so the span covers zero characters.
         */
        public SpannableString getState(int i) {
            String state = "";
            int color = 0;
            if (i == 0) {
                state = "未就诊";
                color = getResources().getColor(R.color.patient_nosee);
            } else if (i == 1) {
                state = "未种植";
                color = getResources().getColor(R.color.patient_noplant);
            } else if (i == 2) {
                state = "已种未修";
                color = getResources().getColor(R.color.patient_norepair);
            } else if (i == 3) {
                state = "已修复";
                color = getResources().getColor(R.color.patient_repair);
            }
            SpannableString temp = new SpannableString(state);
            temp.setSpan(new ForegroundColorSpan(color), 0, state.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return temp;

        }
    }
}
