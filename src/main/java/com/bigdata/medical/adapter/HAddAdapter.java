/*
 * Binds a data list to row views whose class is given at construction and built by reflection.
 * getView makes a new row only when no recycled view exists. Otherwise it casts convertView back
 * to the row type, then passes the item and its position to setData.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bigdata.medical.widget.BaseAddPatientItem;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** 
 添加项View适配器，通过反射创建视图项
 */
public  class HAddAdapter<D> extends BaseAdapter implements Serializable {
	private static final long serialVersionUID = -3026681737932215714L;
	protected Context context;
	protected List<D> data;
	protected Class<? extends BaseAddPatientItem<D>> clazz;

	public HAddAdapter(Context context, List<D> data,
			Class<? extends BaseAddPatientItem<D>> clazz) {
		this.context = context;
		this.data = data;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(this.data==null) {
			this.data = new ArrayList<D>();
		}
		this.clazz = clazz;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAddPatientItem<D> item = null;
		if (convertView == null) {
			// 新增Item
			item = newItem(clazz);
		} else {
			item = (BaseAddPatientItem<D>) convertView;
		}
		item.setData(this.data.get(position), position);
		return item;
	}
	
	/**
	 * 创建一个视图项
	 * @param clazz 视图项类型
	 * @return 新建的视图项
	 */
	protected BaseAddPatientItem<D> newItem(
			Class<? extends BaseAddPatientItem<D>> clazz) {
		try {

			// getConstructor finds only a public constructor taking exactly a Context; a row class
			// without one fails here.
			Constructor<? extends BaseAddPatientItem<D>> con = clazz
					.getConstructor(Context.class);
			BaseAddPatientItem<D> item = (BaseAddPatientItem<D>) con
					.newInstance(this.context);
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection failure is rethrown unchecked, so a bad row class crashes the first
			// getView that needs a new row.
			throw new RuntimeException("创建item异常", e);
		}

	}
}
