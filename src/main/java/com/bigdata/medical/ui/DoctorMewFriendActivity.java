/*
 * Lists introducers from Laoye().getIntroducerInfo(1), reloaded on each resume, and narrows them
 * as the user types in the search box. The full list sits in mIntroducerInfoList. update copies it
 * into mFilterInfoList, and only that copy backs the adapter, the long-press lookup and the delete
 * dialog, so row positions always index the filtered list. The title's right button opens an
 * IntroducerPopup whose choices arrive as EventBus events. A confirmed delete arrives the same
 * way, marks the introducer with is_sync -1 and reloads.
 */
package com.bigdata.medical.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.entity.IntroducerInfo;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.bigdata.medical.widget.IntroducerPopup;
import com.veltatix.mydb.in.DD;

import de.greenrobot.event.EventBus;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

public class DoctorMewFriendActivity extends BaseActivity {
    public static final String KEY_INTRODUCER = "introducer";

    List<IntroducerInfo> mFilterInfoList = new ArrayList<IntroducerInfo>();
    EditText mFilterEdit;
    ListView mIntroducerInfoListView;
    List<IntroducerInfo> mIntroducerInfoList;
    String mFilterName;
    IntroducerInfoAdapter mIntroducerInfoAdapter;
    /**
     * The popup is created with the activity, but onInitData must call init before its buttons are
     * used.
     */
    IntroducerPopup pu = new IntroducerPopup();

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        // 注册EventBus
        EventBus.getDefault().register(this);
        setContentViewWithActionBar(R.layout.activity_introducer_info);
        mTitleBar.setTitleText("介绍人");
        // The back arrow shows only when the launcher sets the extra "upgrade" to true.
        if (getIntent().getBooleanExtra("upgrade", false)) {
            mTitleBar.setLeftBack();
        }
        mTitleBar.setRightDrawable(R.drawable.btn_new);
        mFilterEdit = (EditText) findViewById(R.id.search_edit);
        mIntroducerInfoListView = (ListView) findViewById(R.id.introducer_info_list_view);
        mIntroducerInfoAdapter = new IntroducerInfoAdapter();
        mIntroducerInfoListView.setAdapter(mIntroducerInfoAdapter);
    }
    /**
     * Clearing the search box with the sanchu view fires afterTextChanged, which refilters back to
     * the full list.
     */
    public void myon(View v){
        switch (v.getId()){
            case R.id.sanchu:
                mFilterEdit.setText("");
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume replaces the full list, and update reapplies the current search text, so the
        // filter survives the reload.
        mIntroducerInfoList = new Laoye().getIntroducerInfo(1);
        update();
        mIntroducerInfoAdapter.notifyDataSetChanged();
    }

    // 按名字、号码或人数过滤列表
    private void update() {
        mFilterInfoList.clear();
        if (mIntroducerInfoList != null) {
            mFilterInfoList.addAll(mIntroducerInfoList);
        }
        // mFilterName stays null until the first edit, which means no filtering. The text is
        // trimmed and lowercased, and an empty result keeps every entry.
        if (mFilterName != null) {
            String filterName = mFilterName.trim().toLowerCase();
            if (!filterName.equals("")) {
                int len = mFilterInfoList.size();
                // Walking from the end lets remove(i) shift only entries already checked.
                for (int i = len - 1; i >= 0; i--) {
                    IntroducerInfo iInfo = mFilterInfoList.get(i);
                    // An entry survives if its name, its number or its count as decimal text
                    // contains the filter. For example, "12" keeps counts 12 and 112. The name and
                    // number are lowercased, so neither may be null here.
                    if (!iInfo.name.toLowerCase().contains(filterName)
                            && !iInfo.number.toLowerCase().contains(filterName)
                            && !String.valueOf(iInfo.count).contains(
                            filterName)) {
                        mFilterInfoList.remove(i);
                    }
                }
            }
        }
    }
    @Override
    protected void onInitData() {
        pu.init();
        pu.getButtonImport().setText("导入");
        pu.getButtonNew().setText("新建");
    }
    public void onEvent(IntroducerPopup.IntroducerEvent event){
        // Flag 9 opens NewIntroducerActivity, flag 25 opens SelectContact with "parent" set to
        // "introducer", and any other flag is ignored.
        if(event.flag==9){
            openActivity(NewIntroducerActivity.class);
        }else if(event.flag==25){
            Intent it = new Intent(mContext, SelectContact.class);
            it.putExtra("parent","introducer");
            startActivity(it);
        }
    }
    @Override
    protected void onSetEvent() {

        mTitleBar.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pu.show(mTitleBar.getRightButton());
            }
        });
        //点击
        mIntroducerInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent it = new Intent(DoctorMewFriendActivity.this,
                        IntroducerDetailActivity.class);
                // The introducer is read from the row view's keyed tag set in getView, not looked
                // up by position.
                it.putExtra(KEY_INTRODUCER,
                        (IntroducerInfo) arg1.getTag(R.id.tag_introducer));
                startActivity(it);
            }
        });
        mIntroducerInfoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mFilterInfoList, the list the adapter shows, not the full
                // list.
                new DeleteDialog(mContext,"提示","是否删除？",0, mFilterInfoList.get(position)).show();
                return true;
            }
        });
        //搜索框reload
        mFilterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters from the full list rather than the last filtered result, so
                // deleting characters widens the match again.
                mFilterName = s.toString();
                update();
                mIntroducerInfoAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Marks the introducer with is_sync -1 instead of removing the row, then reloads through
     * onResume.
     */
    public void onEvent(DefaultDialog.DialogOkPressEvent event) {
        if(event.obj instanceof IntroducerInfo) {
            IntroducerInfo ii = (IntroducerInfo) event.obj;
            ContentValues cv = new ContentValues();
            cv.put("is_sync", -1);
            int res = DD.update(Introducer.class, cv, "ckeyid = ?",new String[]{ii.id + ""});
            L.h("已删除："+res);
            onResume();
        }
    }


    /**
     * getItem returns null and getItemId returns 0, so the click handlers rely on the row tag and
     * the position instead.
     */
    class IntroducerInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFilterInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // Inflation and view lookup happen only for a new row; a recycled row reuses the
            // ViewHolder stored in its plain tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(DoctorMewFriendActivity.this).inflate(R.layout.item_introducer_info, null);
                ViewHolder h = new ViewHolder();
                h.name = (TextView) convertView
                        .findViewById(R.id.name);
                h.count = (TextView) convertView
                        .findViewById(R.id.count);
                h.rating_level = (RatingBar) convertView
                        .findViewById(R.id.rating_level);
                h.text_zhuan = (TextView) convertView
                        .findViewById(R.id.text_zhuan);
                h.lin = (RelativeLayout) convertView.findViewById(R.id.lin_gone);
                h.icon= (CubeImageView) convertView.findViewById(R.id.intr_icon1);
                convertView.setTag(h);


            }
            ViewHolder h = (ViewHolder) convertView.getTag();
            IntroducerInfo iInfo = mFilterInfoList.get(position);
            h.name.setText(iInfo.name);
            h.count.setText(iInfo.count + "人");
            h.rating_level.setRating(iInfo.level);
            // The keyed tag is separate from the plain tag that holds the ViewHolder, so both can
            // live on one row view.
            convertView.setTag(R.id.tag_introducer, iInfo);

            // 有介绍人id时显示头像，否则显示默认布局
            if(!iInfo.intr_id.equals("0")){
                if(iInfo.intr_img!=null&&!iInfo.intr_img.equals("")) {
                    h.icon.loadImage(App.imageLoader, iInfo.intr_img);
                }
                h.icon.setVisibility(View.VISIBLE);
                h.lin.setVisibility(View.GONE);
            }else{
                h.icon.setVisibility(View.GONE);
                h.lin.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder{
        public CubeImageView icon;
        public TextView name;
        public TextView count;
        public TextView text_zhuan;
        public RatingBar rating_level;
        public RelativeLayout lin;
    }
}
