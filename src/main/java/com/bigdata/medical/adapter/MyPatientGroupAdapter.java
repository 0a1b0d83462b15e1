/*
 * Lists patient groups, showing each group's name and its patient count in parentheses. getView
 * inflates a row only when none is recycled, stores a ViewHolder with the two text views as the
 * row's tag, and initializeViews binds the entity at that position through the holder read back
 * from the tag. The list is kept by reference, so callers change it and then notify the adapter.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.entity.MyPatientGroupResultEntity;

import java.util.ArrayList;
import java.util.List;

public class MyPatientGroupAdapter extends BaseAdapter{

	//数据源
	private List<MyPatientGroupResultEntity> mResultEntities = new ArrayList<MyPatientGroupResultEntity>();
	//上下文
	private Context mContext;
	//渲染布局工具
	private LayoutInflater mLayoutInflater;
	//卡片
	private ViewHolder mViewHolder;

	/**
	 * 我的患者分组界面适配器，构造函数
	 * @param mResultEntities//数据源
	 * @param mContext//上下文
	 */
	public MyPatientGroupAdapter(List<MyPatientGroupResultEntity> mResultEntities, Context mContext ){
		// Replaces the default empty list, so a null argument makes getCount throw.
		this.mResultEntities = mResultEntities;//数据源
		this.mContext = mContext;//上下文
		this.mLayoutInflater= LayoutInflater.from(this.mContext);//初始化渲染布局工具
	}

	@Override
	public int getCount() {
		return mResultEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mResultEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.activity_my_group_listview_item, null);
			// The mViewHolder field is overwritten on each inflation; binding always uses the
			// holder taken from the row's tag, so the field's value does not matter for later
			// rows.
			mViewHolder = new ViewHolder();
			mViewHolder.mName = (TextView) convertView.findViewById(R.id.weidu_listview_name);
			mViewHolder.mNum = (TextView) convertView.findViewById(R.id.weidu_listview_time);
			convertView.setTag(mViewHolder);
		}
		// Recycled rows reuse the holder from their tag, so only the text is rebound for the new
		// position.
		initializeViews(mResultEntities.get(position),(ViewHolder )convertView.getTag());
		

		return convertView;
	}
	
	/**
	 * 各种控件的函数
	 */
	private void initializeViews(MyPatientGroupResultEntity mResultEntity, ViewHolder mViewHolder){
		//分组名字
		mViewHolder.mName.setText(mResultEntity.getGroup_name());
		//分组数量
		mViewHolder.mNum.setText("("+mResultEntity.getPatient_count()+")");
	}
	
	private class ViewHolder{
		private TextView mName,mNum;
	}

}
