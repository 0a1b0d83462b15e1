/*
 * Shows already-read message notifications with a type label, creation time and content per row.
 * getView reuses recycled rows through a ViewHolder kept in the view tag and inflates only when
 * convertView is null. initializeViews then turns message_type into a fixed label and copies time
 * and content. Its label mapping matches the unread adapter, so both need the same change for a
 * new type to display alike.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.entity.ActivityMessageYiDuResultEntity;

import java.util.ArrayList;
import java.util.List;

public class ActivityMessageYiDuAdapter extends BaseAdapter {

	private List<ActivityMessageYiDuResultEntity> mActivityMesssageYiDuEntities = new ArrayList<ActivityMessageYiDuResultEntity>();// 集合
	private Context mContext;// 上下文
	private LayoutInflater mLayoutInflater;// 将布局文件转化成View对象

	// 构造函数
	public ActivityMessageYiDuAdapter(List<ActivityMessageYiDuResultEntity> mResultEntities, Context mContext) {
		// The caller's list is held by reference rather than copied; size and items are read from
		// it on every call.
		this.mActivityMesssageYiDuEntities = mResultEntities;
		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	// 得到条目数
	@Override
	public int getCount() {
		return mActivityMesssageYiDuEntities.size();
	}

	// 根据序号获取改对象
	@Override
	public Object getItem(int position) {
		return mActivityMesssageYiDuEntities.get(position);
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
			convertView = mLayoutInflater.inflate(R.layout.activity_message_yidu_listview_item, null);
			// Created only for a freshly inflated row; recycled rows keep their holder from the
			// tag read below.
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.mName = (TextView) convertView.findViewById(R.id.yidu_listview_name);
			mViewHolder.mTime = (TextView) convertView.findViewById(R.id.yidu_listview_time);
			mViewHolder.mMessage = (TextView) convertView.findViewById(R.id.yidu_listview_message);
			convertView.setTag(mViewHolder);
		}
		// 实例化控件的属性值
		initializeViews(mActivityMesssageYiDuEntities.get(position), (ViewHolder) convertView.getTag());
		return convertView;
	}

	// 设置控件属性值
	private void initializeViews(ActivityMessageYiDuResultEntity mResultEntity, ViewHolder mViewHolder) {
		// Any type outside the four listed strings gets the cancelled-reservation label, and a
		// null type throws NullPointerException.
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
		mViewHolder.mTime.setText(mResultEntity.getCreate_time());
		mViewHolder.mMessage.setText(mResultEntity.getMessage_content());
	}

	private class ViewHolder {
		private TextView mName;
		private TextView mTime;
		private TextView mMessage;
	}
}
