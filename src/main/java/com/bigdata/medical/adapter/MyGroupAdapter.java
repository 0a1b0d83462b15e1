/*
 * Base adapter that inflates one layout for every row and lets a subclass bind each item through
 * oper. getView inflates only when no view is recycled, attaches a ViewHolder as the view's tag,
 * and passes it with the item and position to oper. The holder caches view lookups by id so
 * repeated binds skip findViewById.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用adapter
 * */
public abstract class MyGroupAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mData;
	private int mViewResLayout;

	/**
	 * 更新数据源
	 */
	public void setmData(List<T> mData) {
		// Swaps the data source only; the caller must call notifyDataSetChanged afterwards.
		this.mData = mData;
	}

	public MyGroupAdapter(List<T> mData, Context mContext, int mViewResLayout) {
		super();
		this.mData = mData;
		this.mContext = mContext;
		this.mViewResLayout = mViewResLayout;
	}

	public int getCount() {
		// A null list is treated as empty, giving zero rows.
		return (this.mData == null ? 0 : this.mData.size());
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int pos, View arg1, ViewGroup arg2) {

		// Recycled views already carry the holder tag from their first inflation, so the tag can
		// be read back in both cases.
		if (arg1 == null) {
			arg1 = View.inflate(mContext, mViewResLayout, null);

			ViewHolder vh = new ViewHolder(arg1);
			arg1.setTag(vh);
		}
		ViewHolder vh = (ViewHolder) arg1.getTag();

		oper(vh, this.mData.get(pos), pos);

		return arg1;

	}

	public abstract void oper(ViewHolder vh, T data, int pos);

	public class ViewHolder {

		private View v;
		private Map<Integer, View> mViews;

		public ViewHolder(View v) {
			super();
			this.mViews = new HashMap<Integer, View>();
			this.v = v;
		}

		/**
		 * The first lookup of an id searches the row and stores the result, including null, so
		 * later calls for that id return the cached value.
		 */
		public View findViewById(int id) {

			View vv;
			if (mViews.containsKey(id)) {
				vv = mViews.get(id);
			} else {
				vv = this.v.findViewById(id);
				mViews.put(id, vv);
			}
			return vv;

		}

	}

}
