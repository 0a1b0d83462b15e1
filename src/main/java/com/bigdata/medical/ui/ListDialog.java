/*
 * A dialog showing a single list of either medical records or medical expenses. The constructor
 * picks the type from whichever list is non-empty, and the adapter branches on that type to build
 * RecoidItem or MaterialItem rows.
 */
package com.bigdata.medical.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.widget.BDG;
import com.bigdata.medical.widget.MaterialItem;
import com.bigdata.medical.widget.RecoidItem;

import java.util.List;

/**
 * 数据类型为MedicalRecord或者MedicalExpense，其中
 * TYPE_RECORD显示诊断记录
 * TYPE_EXPENSE显示费用记录
 */


public class ListDialog extends BDG {
    private static final int TYPE_RECORD = 1;
    private static final int TYPE_EXPENSE = 2;
    private ListView commonListView;
    List<MedicalRecord> records;
    List<MedicalExpense> costs;
    private int type;
    /**
     * Because type is fixed when the dialog is built, every recycled convertView belongs to the
     * same row class, which keeps the casts below valid.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Only the list chosen by the constructor is assigned; the other field stays null.
            return type==TYPE_RECORD? records.size(): costs.size();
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
            LinearLayout layout;
            if (type == TYPE_RECORD) {
                RecoidItem item;
                if (convertView == null) {
                    layout = item = new RecoidItem(getContext());
                } else {
                    layout = item = (RecoidItem) convertView;
                }
                item.setNoBac(true);
                item.setData(records.get(position));
            } else {
                MaterialItem item;
                if (convertView == null) {
                    layout = item = new MaterialItem(getContext());
                } else {
                    layout = item = (MaterialItem) convertView;
                }
                item.setNoBac(true);
                item.setData(costs.get(position));
            }
            return layout;
        }
    };

    public ListDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * If both lists are non-empty, records win and costs is dropped. If both are null or empty, a
     * RuntimeException is thrown before the dialog can be shown.
     */
    public ListDialog(Context context,List<MedicalRecord> records,List<MedicalExpense> costs){
        super(context);
        if (records!=null&&!records.isEmpty()){
            type=TYPE_RECORD;
            this.records=records;
        }else if (costs!=null&&!costs.isEmpty()){
            type=TYPE_EXPENSE;
            this.costs=costs;
        }else {
             throw new RuntimeException("数据异常");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is attached only when the dialog is created, after the constructor has
        // already fixed its data.
        setContentView(R.layout.listview);
        commonListView =(ListView)findViewById(R.id.listview_common);
        commonListView.setAdapter(adapter);
    }
}
