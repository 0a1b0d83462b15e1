/*
 * Shows the patients of one group loaded from the server and lets the user filter them by name and
 * manage the group: add patients, remove checked patients, rename the group or delete it. The
 * group name and ckeyid arrive as intent extras; getPatient sends a GET for the group's list and,
 * on success, fills patients (filtered by mFilterName) and sets a fresh MyAdapter on the list. The
 * title bar's right label doubles as the mode: "管理" opens the management popup, while "删除" means
 * removal mode, where isShow makes every row show its checkbox. Rename, delete and patient removal
 * run as runnables on new threads and are handed one of three Handlers, each taking the success
 * path on what == -1 and showing a network-failure toast otherwise.
 */
package com.bigdata.medical.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.MyGroupAdapter;
import com.bigdata.medical.entity.MyGroupPatientEntity;
import com.bigdata.medical.entity.MyGroupPatientResultEntity;
import com.bigdata.medical.runnable.GroupDeletePatientRunnable;
import com.bigdata.medical.runnable.GroupDeleteRunnable;
import com.bigdata.medical.runnable.GroupEditRunnable;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.widget.PopupManagerUtils;
import com.bigdata.medical.widget.TextDrawable;
import com.bigdata.medical.widget.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupPatientActivity extends Activity implements AdapterView.OnItemClickListener {
    protected TitleBar mTitleBar;
    private ImageView mImageView;
    PopupManagerUtils pu = new PopupManagerUtils();
    private ListView mListView;
    private Button mDeleteButtonCancel, mDeleteButtonOk, mEditButtonCancel, mEditButtonOk;
    private EditText mDeleteEditText, mEditEditText;
    private Dialog mDeleteNewGroup, mEditNewGroup;
    private MyAdapter mMyAdapter;
    /**
     * Backs the adapter and onItemClick; it is emptied and refilled on each reload, so it holds
     * only the rows that passed the current filter.
     */
    private List<MyGroupPatientResultEntity> patients = new ArrayList<>();
    private List<MyGroupPatientResultEntity> patients1 = new ArrayList<>();
    private String name;
    /**
     * Identifies the group in the list URL and in the delete and rename runnables.
     */
    private String ckeyid;
    @Override
    public void onBackPressed() {
        if (btn_find.getText().equals("删除")) {
            mImageView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);
            isShow=false;
            // The adapter exists here because entering removal mode creates it when no load has
            // finished yet.
            mMyAdapter.notifyDataSetChanged();
            btn_find.setText("管理");
            btn_find.setTextColor(Color.rgb(255, 255, 255));
            mTitleBar.setRightDrawable(btn_find);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group_patient);
        search= (ImageView) findViewById(R.id.search_image);
        mLinearLayout= (LinearLayout) findViewById(R.id.linearLayout);
        searchBtn= (Button) findViewById(R.id.sanchu);
        mFilterEdit= (EditText) findViewById(R.id.search_edit_name);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mImageView = (ImageView) findViewById(R.id.imageview_my_group);
        mListView = (ListView) findViewById(R.id.introducer_info_list_view);
        // A missing extra yields null; string concatenation then puts the text "null" into the
        // request URL for ckeyid.
        Intent mIntent = getIntent();
        name = mIntent.getStringExtra("name");
        ckeyid = mIntent.getStringExtra("ckeyid");
        mTitleBar.setTitleText(name);
        mTitleBar.setLeftDrawable(R.drawable.btn_back);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit from removal mode as onBackPressed; outside that mode the arrow just
                // finishes.
                if (btn_find.getText().equals("删除")) {
                    mImageView.setVisibility(View.GONE);
                    mLinearLayout.setVisibility(View.GONE);
                    isShow=false;
                    mMyAdapter.notifyDataSetChanged();
                    btn_find.setText("管理");
                    btn_find.setTextColor(Color.rgb(255, 255, 255));
                    mTitleBar.setRightDrawable(btn_find);
                } else {
                    finish();
                }
            }
        });
        // Assigned before any click can arrive, so both title-bar listeners see a non-null label.
        btn_find = new TextDrawable(this);
        btn_find.setText("管理");
        btn_find.setTextColor(Color.rgb(255, 255, 255));
        mTitleBar.setRightDrawable(btn_find);
        mTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_find.getText().equals("管理")) {
                    // The popup's item listener is installed again on every open by
                    // showCheckPopupWindowClick.
                    pu.show(mTitleBar.getRightButton());
                    showCheckPopupWindowClick();
                } else {
                    // In removal mode the whole list is passed, each entity carrying the checked
                    // flag written by its row checkbox; mDeletePatientHandler goes with it for the
                    // follow-up.
                    GroupDeletePatientRunnable mGroupDeletePatientRunnable = new GroupDeletePatientRunnable(mDeletePatientHandler, patients);
                    new Thread(mGroupDeletePatientRunnable).start();
                }
            }
        });
        mListView.setOnItemClickListener(this);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which stores "" as the filter and
                // reloads, so one tap here sends two requests.
                mFilterEdit.setText("");
                patients.clear();
                getPatient();
            }
        });
        mFilterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke refetches the whole group; filtering is done locally in
                // onSuccess, not by the server.
                mFilterName = editable.toString();
                patients.clear();
                getPatient();
            }
        });
    }

    /**
     * 网络请求获取数据
     */

    String mFilterName;
    EditText mFilterEdit;

    /**
     * Empties the list and redraws first so stale rows disappear while the request is in flight;
     * errors and cancellations are ignored, leaving the list empty.
     */
    public void getPatient() {
        patients.clear();
        if (mMyAdapter != null) {
            mMyAdapter.notifyDataSetChanged();
        }
        // The try covers only building and sending the request; anything thrown later in the
        // callbacks, such as a Gson parse failure, is outside it.
        try {
            Log.e("mListView","执行了");
            String uri = HttpRequest.hisURL+"GroupPatientMapHandler.ashx?action=GroupListByCkeyId&ckeyid="+ ckeyid;
            RequestParams mRequestParams = new RequestParams(uri);
            x.http().get(mRequestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("mListView","onSuccess");
                    Gson mGson = new Gson();
                    MyGroupPatientEntity mMyGroupPatientEntity = mGson.fromJson(result, MyGroupPatientEntity.class);
                    List<MyGroupPatientResultEntity> list = mMyGroupPatientEntity.getResult();
                    Log.e("mListView",list+"onSuccess");
                    // Cleared again on the answer: reloads started together would stack their rows.
                    patients.clear();
                    // Case-insensitive substring match on trimmed text: a filter of " Li " becomes
                    // "li" and matches a patient named "Lily".
                    if(mFilterName != null && mFilterName != "" ){
                        for(MyGroupPatientResultEntity p : list){
                            if(p.getPatient_name().trim().toLowerCase().contains(mFilterName.trim().toLowerCase())){
                                patients.add(p);
                            }
                        }
                    }else{
                        patients.addAll(list);
                    }
                    // A new adapter wrapping the same patients list is set on each successful
                    // load.
                    mMyAdapter=new MyAdapter(patients);
                    if (mMyAdapter==null){
                        mMyAdapter = new MyAdapter(patients);
                        mListView.setAdapter(mMyAdapter);
                    }else{
                        mListView.setAdapter(mMyAdapter);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }catch (Exception e){
            System.err.println(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the filtered list the adapter shows, not the full group.
        String ckeyId = patients.get(position).getCkeyid();
        PatientDetailActivity.open(this, ckeyId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        patients.clear();
        getPatient();
    }
    // 删除分组
    private Handler mDeleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    //删除成功
                    finish();
                    break;
                default:
                    Toast.makeText(GroupPatientActivity.this, "操作失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // 修改分组名称
    private Handler mEditHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    mEditNewGroup.cancel();
                    // The title comes from the dialog's text when the message is handled, not from
                    // the value sent to the runnable.
                    mTitleBar.setTitleText(mEditEditText.getText().toString().trim());
                    break;
                default:
                    Toast.makeText(GroupPatientActivity.this, "操作失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // 删除分组下某个患者
    private Handler mDeletePatientHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    Log.e("mDeletePatientHandler","执行到了！");
                    patients1.clear();
                    patients1= (List<MyGroupPatientResultEntity>) msg.obj;
                    mLinearLayout.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    btn_find.setText("管理");
                    btn_find.setTextColor(Color.rgb(255, 255, 255));
                    mTitleBar.setRightDrawable(btn_find);
                    isShow=false;
                    patients.clear();
                    getPatient();
                    break;
                default:
                    Toast.makeText(GroupPatientActivity.this, "操作失败，请检查网络连接！", Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Its text is the mode flag read by the back handling and both title-bar clicks.
     */
    private TextDrawable btn_find;
    /**
     * Read by MyAdapter.oper on every bind to show or hide each row's checkbox.
     */
    private boolean isShow = false;

    public class MyAdapter extends MyGroupAdapter<MyGroupPatientResultEntity> {
        public MyAdapter(List<MyGroupPatientResultEntity> myGroupPatientResultEntities) {
            super(myGroupPatientResultEntities, GroupPatientActivity.this, R.layout.group_item_patient);
        }

        @Override
        public void oper(final MyGroupAdapter<MyGroupPatientResultEntity>.ViewHolder vh, final MyGroupPatientResultEntity o, int position) {
            LinearLayout linearLayout = (LinearLayout) vh.findViewById(R.id.linearLayout);
            TextView textName = (TextView) vh.findViewById(R.id.text_name);
            TextView textItrName = (TextView) vh.findViewById(R.id.text_itr_name);
            TextView text_state = (TextView) vh.findViewById(R.id.text_state);
            TextView text_material_num= (TextView) vh.findViewById(R.id.text_material_num);
            ImageView text_zhuan= (ImageView) vh.findViewById(R.id.text_zhuan);
            TextView text_zhuanbai = (TextView) vh.findViewById(R.id.text_zhuanbai);
            CheckBox checkBox= (CheckBox) vh.findViewById(R.id.checkBox);
            text_zhuan.setVisibility(View.GONE);
            text_zhuanbai.setVisibility(View.VISIBLE);
            textName.setText(o.getPatient_name());
            int i = o.getPatient_status();
            getState(i);
            text_state.setText(getState(i));
            if(o.getIs_transfer() == 1){
                text_zhuan.setVisibility(View.VISIBLE);
                text_zhuanbai.setVisibility(View.GONE);
            }

            textItrName.setText(o.getIntr_name());
            // expense_num is shown followed by the unit "颗", e.g. 3 becomes "3颗".
            text_material_num.setText(o.getExpense_num()+"颗");
            if (isShow) {
                linearLayout.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
            }
            // The listener is replaced before setChecked, so the change fired by setChecked writes
            // o's own value back to o rather than reaching a listener bound to another entity.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    o.setCkecked(isChecked);
                }
            });
            checkBox.setChecked(o.isCkecked());
        }
        /**
         * Maps status 0 to 3 to a label coloured over its full length, e.g. 2 gives "已种未修" in the
         * patient_norepair colour.
         */
        public SpannableString getState(int i) {
            String state="";
            int color=0;
            if(i==0){
                state="未就诊";
                color=getResources().getColor(R.color.patient_nosee);
            }else if (i==1){
                state="未种植";
                color=getResources().getColor(R.color.patient_noplant);
            }else if(i==2){
                state="已种未修";
                color=getResources().getColor(R.color.patient_norepair);
            }else if(i==3){
                state="已修复";
                color=getResources().getColor(R.color.patient_repair);
            }
            SpannableString temp =new SpannableString(state);
            temp.setSpan(new ForegroundColorSpan(color), 0, state.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return temp;
        }
    }

    /**
     * 分组 popWindow 点击事件
     */
    public void showCheckPopupWindowClick() {
        pu.setOnOnGroupPopupWindowItemClickListener(new PopupManagerUtils.OnGroupPopupWindowItemClickListener() {
            @Override
            public void onItemClick(View itemView) {
                switch (itemView.getId()) {
                    case R.id.button_add_patient:
                        // Only patients passing the current filter are collected, so with a filter
                        // active the list sent is partial.
                        List<String> patient_ckeyIds = new ArrayList<>();
                        for (MyGroupPatientResultEntity patient : patients) {
                            patient_ckeyIds.add(patient.getCkeyid());
                        }
                        Log.e("patient_ckeyIds",patient_ckeyIds+"");
                        // 添加患者
                        Intent mIntent = new Intent();
                        mIntent.putExtra("name", name);
                        // The receiving screen must read the group id under the key "ckeId", which
                        // differs from the "ckeyid" key this screen reads.
                        mIntent.putExtra("ckeId", ckeyid);
                        // The cast holds because the list was created as an ArrayList just above.
                        mIntent.putStringArrayListExtra("patient_ckeyIds", (ArrayList<String>) patient_ckeyIds);
                        mIntent.setClass(GroupPatientActivity.this, GroupAddPatientActivity.class);
                        startActivity(mIntent);
                        break;
                    case R.id.button_remove_patient:
                        // 删除患者
                        isShow = true;
                        mLinearLayout.setVisibility(View.VISIBLE);
                        mImageView.setVisibility(View.VISIBLE);
                        btn_find.setText("删除");
                        btn_find.setTextColor(Color.rgb(255, 255, 255));
                        mTitleBar.setRightDrawable(btn_find);
                        if (mMyAdapter == null) {
                            mMyAdapter = new MyAdapter(patients);
                            mListView.setAdapter(mMyAdapter);
                        }
                        mMyAdapter.notifyDataSetChanged();
                        break;
                    case R.id.button_eidt_group_name:
                        // 编辑分组
                        newFolder();
                        break;
                    case R.id.button_delete_group:
                        // 删除分组
                        deleteGroup();
                        break;
                }
            }
        });
    }

    /**
     * The dialog is built once and reused; OK does not close it, because a successful delete
     * finishes the whole activity.
     */
    public void deleteGroup() {
        if (mDeleteNewGroup == null) {
            mDeleteNewGroup = new Dialog(this);
            View v = View.inflate(this, R.layout.dialog_my_group_delete, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mDeleteNewGroup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDeleteNewGroup.setContentView(v);
            mDeleteButtonCancel = (Button) v.findViewById(R.id.new_group_cancel);
            mDeleteButtonOk = (Button) v.findViewById(R.id.new_group_ok);
            mDeleteButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteNewGroup.cancel();
                }
            });
            mDeleteButtonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 确定
                    GroupDeleteRunnable mGroupDeleteRunnable = new GroupDeleteRunnable(mDeleteHandler, ckeyid);
                    new Thread(mGroupDeleteRunnable).start();
                }
            });
        }
        mDeleteNewGroup.show();
    }

    /**
     * Built once; the field is prefilled with the title only at first build, and Cancel clears it,
     * so later opens start empty.
     */
    public void newFolder() {
        if (mEditNewGroup == null) {
            mEditNewGroup = new Dialog(this);
            View v = View.inflate(this, R.layout.dialog_my_group_edit, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mEditNewGroup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mEditNewGroup.setContentView(v);
            mEditEditText = (EditText) v.findViewById(R.id.new_group_name);
            mEditEditText.setText(mTitleBar.getTileText());
            mEditButtonCancel = (Button) v.findViewById(R.id.new_group_cancel);
            mEditButtonOk = (Button) v.findViewById(R.id.new_group_ok);
            mEditButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditEditText.setText("");
                    mEditNewGroup.cancel();
                }
            });
            mEditButtonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 改名
                    String name = mEditEditText.getText().toString().trim();
                    if (groupIsOk(name)) {
                        GroupEditRunnable mGroupEditRunnable = new GroupEditRunnable(mEditHandler, ckeyid, name);
                        new Thread(mGroupEditRunnable).start();
                    }
                }
            });
        }
        mEditNewGroup.show();
    }

    /**
     * 分组名输入规则校验
     */
    private boolean groupIsOk(String name) {
        boolean z = false;
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "分组名不能为空！", Toast.LENGTH_SHORT).show();

        } else if (name.length() > 10) {
            Toast.makeText(this, "分组名字数过多！", Toast.LENGTH_SHORT).show();
        } else {
            z = true;
        }
        return z;
    }

    private ImageView search;
    /**
     * Visible only in removal mode.
     */
    private  LinearLayout mLinearLayout;
    private Button searchBtn;
}
