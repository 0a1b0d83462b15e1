/*
 * Binds a list of data items to views of one BaseInflatedItem subclass. Each view is built by
 * reflection and filled through onSetData with its item and position. Item classes declared as
 * non-static members of another class can be built as well as top-level or static ones.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bigdata.medical.widget.BaseInflatedItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectiveItemAdapter<D> extends BaseAdapter {

	protected Context context;
	protected List<D> data;
	protected Class<? extends BaseInflatedItem<D>> clazz;

	public ReflectiveItemAdapter(Context context, List<D> data, Class<? extends BaseInflatedItem<D>> clazz) {
		this.context = context;
		this.data = data;
		// A null list becomes an empty one, so getCount and getItem work on an empty list instead
		// of null.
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
		BaseInflatedItem<D> item;
		if (convertView == null) {
			item = newItem(clazz);
		}else {
			item = (BaseInflatedItem<D>) convertView;
		}
		item.onSetData(data.get(position), position);
		return item;
	}

	protected BaseInflatedItem<D> newItem(Class<? extends BaseInflatedItem<D>> clazz) {
		try {
			BaseInflatedItem<D> item;
			// Inner classes take the enclosing instance as their first constructor argument
			if (clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers())) {
				Class<?> pc = clazz.getDeclaringClass();
				Constructor<? extends BaseInflatedItem<D>> con = clazz.getConstructor(pc, Context.class);
				// The context is also passed as the enclosing instance, so the item class must be
				// declared inside the context's own class, such as an inner view class of the
				// activity that created the adapter. Otherwise newInstance fails and the
				// RuntimeException below is raised.
				item = con.newInstance(context, context);
			} else {
				Constructor<? extends BaseInflatedItem<D>> con = clazz.getConstructor(Context.class);
				item = con.newInstance(context);
			}
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("HAdapter创建item异常", e);
		}
	}
}
