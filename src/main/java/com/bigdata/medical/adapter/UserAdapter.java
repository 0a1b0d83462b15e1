/*
 * Holds a list of UserInfo for a filterable list view and supplies a Filter that narrows it. The
 * first filtering pass copies the current list into mOriginalValues. Every later pass works from
 * that full snapshot, even after publishResults has replaced userInfos with a filtered list.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UserAdapter extends BaseAdapter implements Filterable {

	private ArrayList<UserInfo> mOriginalValues;
	private Lock mLock = new ReentrantLock();
	private List<UserInfo> userInfos;
	private MyFilter myFilter;
	private Context context;

	/**
	 * 带参数构造方法，初始化数据
	 * 
	 * @param context
	 * @param userInfos
	 *            Adapter数据
	 */
	public UserAdapter(Context context, List<UserInfo> userInfos) {
		this.context = context;
		this.userInfos = userInfos;
	}

	@Override
	public int getCount() {
		return userInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return userInfos.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * 返回自定义的Filter对象
	 */
	@Override
	public Filter getFilter() {
		// The filter is created on first use and then reused, so every caller gets the same
		// instance.
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	/**
	 * Filter对象
	 */
	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// 实例化查找到的对象集合
			FilterResults results = new FilterResults();
			// 当字段mOriginalValues为空，将userInfos赋值给它
			if (mOriginalValues == null) {
				// The lock guards the snapshot copy, because performFiltering runs on the filter's
				// worker thread rather than the UI thread.
				mLock.lock();
				// 加同步锁，以ArrayList类型创建，讲原始值赋值给集合
				mOriginalValues = new ArrayList<UserInfo>(userInfos);
				mLock.unlock();
			}

			// 当prefix为空，mOriginalValues的状态返回给results
			if (prefix == null || prefix.length() == 0) {
				mLock.lock();
				// A fresh copy is returned, so later changes to userInfos do not alter the
				// snapshot.
				ArrayList<UserInfo> list = new ArrayList<UserInfo>(mOriginalValues);
				results.values = list;
				results.count = list.size();
				mLock.unlock();
			}
			// 否则（prefix不为空）
			else {
				// 将prefix转换成String，并且改成小写；
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<UserInfo> values = mOriginalValues;
				int count = values.size();
				ArrayList<UserInfo> newValues = new ArrayList<UserInfo>(count);
				UserInfo value;
				// 循环筛选mOriginalValues中的元素
				for (int i = 0; i < count; i++) {

					value = values.get(i);
					// An element is kept only when checked accepts it, and kept elements stay in
					// snapshot order.
					if (checked(value)) {
						newValues.add(value);
					}
				}
				// 吧newValues赋值给results.values, results.count;
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		private boolean checked(UserInfo value) {
			return false;
		}

		/**
		 * 刷新界面
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// This runs on the UI thread, and userInfos now refers to the filter's own result
			// list. An empty result invalidates the data set instead of just reporting a change.
			userInfos = (List<UserInfo>) results.values;
			if (results.count > 0) {
				// 有结果时刷新
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
