/*
 * Binds a list of data items to views of one BaseItem subclass. Each view is created by reflection
 * and given its item and position through setData. A null list is replaced by an empty one, so the
 * count starts at zero.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bigdata.medical.widget.BaseItem;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class HAdapter<D> extends BaseAdapter implements Serializable {

	private static final long serialVersionUID = -3026681737932215714L;
	protected Context context;
	protected List<D> data;
	protected Class<? extends BaseItem<D>> clazz;

	public HAdapter(Context context, List<D> data, Class<? extends BaseItem<D>> clazz) {
		this.context = context;
		this.data = data;
		if (this.data == null)
			this.data = new ArrayList<D>();
		this.clazz = clazz;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseItem<D> item;
		if (convertView == null) {
			item = newItem(clazz);
		}else {
			// A recycled view is cast straight to BaseItem, which works as long as this adapter
			// only ever receives views it created itself.
			item = (BaseItem<D>) convertView;
		}
		item.setData(data.get(position), position);
		return item;
	}

	protected BaseItem<D> newItem(Class<? extends BaseItem<D>> clazz) {
		try {
			// getConstructor finds only a public constructor that takes exactly one Context; any
			// reflection failure is rethrown as a RuntimeException.
			Constructor<? extends BaseItem<D>> con = clazz.getConstructor(Context.class);
			BaseItem<D> item = con.newInstance(context);
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("创建item异常", e);
		}
	}
}
