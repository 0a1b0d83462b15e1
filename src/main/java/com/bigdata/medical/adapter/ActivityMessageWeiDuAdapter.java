/*
 * Shows unread message notifications, one row per entity with a type label, creation time and
 * content. getView inflates a row only when no recycled view is given and stores its three
 * TextViews in a ViewHolder tag. initializeViews then maps message_type to a fixed label and
 * copies the time and content.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.entity.ActivityMessageWeiDuReaultEntity;

import java.util.ArrayList;
import java.util.List;

public class ActivityMessageWeiDuAdapter extends BaseAdapter {

	private List<ActivityMessageWeiDuReaultEntity> mResultEntities = new ArrayList<>();// 集合
	private Context mContext;// 上下文
	private LayoutInflater mLayoutInflater;// 将布局文件转化成View对象

	// 构造函数
	public ActivityMessageWeiDuAdapter(List<ActivityMessageWeiDuReaultEntity> mResultEntities, Context mContext) {
		// The caller's list is kept by reference, so changes to it show up after
		// notifyDataSetChanged without building a new adapter.
		this.mResultEntities = mResultEntities;
		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	// 得到条目数
	@Override
	public int getCount() {
		return mResultEntities.size();
	}

	// 根据序号获取改对象
	@Override
	public Object getItem(int position) {
		return mResultEntities.get(position);
	}

	// 根据序号获取对象的id
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 转化成View对象
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 再进行一次判断
		if (convertView == null) {
			// 实例化控件
			convertView = mLayoutInflater.inflate(R.layout.activity_message_weidu_listview_item, null);
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.mName = (TextView) convertView.findViewById(R.id.weidu_listview_name);
			mViewHolder.mTime = (TextView) convertView.findViewById(R.id.weidu_listview_time);
			mViewHolder.mMessage = (TextView) convertView.findViewById(R.id.weidu_listview_message);
			convertView.setTag(mViewHolder);
		}
		// 实例化控件的属性值
		initializeViews(mResultEntities.get(position), (ViewHolder) convertView.getTag());
		return convertView;
	}

	// 设置控件属性值
	private void initializeViews(ActivityMessageWeiDuReaultEntity mResultEntity, ViewHolder mViewHolder) {
		// Four known type strings get their own label; every other value, including unknown ones,
		// falls through to the cancelled-reservation label. A null message_type throws
		// NullPointerException here.
		if (mResultEntity.getMessage_type().equals("AttainNewPatient")) {
			mViewHolder.mName.setText("新增患者");
		} else if (mResultEntity.getMessage_type().equals("AttainNewFriend")) {
			mViewHolder.mName.setText("新增好友");
		} else if (mResultEntity.getMessage_type().equals("InsertReserveRecord")) {
			mViewHolder.mName.setText("新增预约");
		} else if (mResultEntity.getMessage_type().equals("UpdateReserveRecord")) {
			mViewHolder.mName.setText("修改预约");
		} else {
			mViewHolder.mName.setText("取消预约");
		}
		// Time and content are shown exactly as stored, with no formatting.
		mViewHolder.mTime.setText(mResultEntity.getCreate_time());
		mViewHolder.mMessage.setText(mResultEntity.getMessage_content());
	}

	private class ViewHolder {
		private TextView mName;
		private TextView mTime;
		private TextView mMessage;
	}
}
