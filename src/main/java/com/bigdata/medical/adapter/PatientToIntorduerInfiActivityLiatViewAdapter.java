/*
 * Lists introducers with name, count and rating level in rows from item_introducer_info. getView
 * inflates a row only when none is recycled, stores the found widgets in a ViewHolder tag, and
 * binds the IntroducerInfo at that position on every call. The image view starts loading the
 * introducer's picture through the shared App.imageLoader, but the same call then hides it and
 * shows the RelativeLayout found by lin_gone instead. The list is held by reference, so a null
 * list makes getCount throw.
 */
package com.bigdata.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.entity.IntroducerInfo;

import in.srain.cube.image.CubeImageView;

import java.util.List;

/**
 * 介绍人信息ListView条目的适配器
 * */
public class PatientToIntorduerInfiActivityLiatViewAdapter extends
		BaseAdapter {

	private List<IntroducerInfo> mFilterInfoList;// 数据源
	private LayoutInflater mLayoutInflater;// 转换渲染布局工具
	private Context mContext;// 上下文

	/**
	 * 构造函数
	 * */
	public PatientToIntorduerInfiActivityLiatViewAdapter(
			List<IntroducerInfo> mFilterInfoList, Context mContext) {
		super();
		this.mFilterInfoList = mFilterInfoList;
		this.mContext = mContext;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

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
		// Widgets are looked up once per inflated row; recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.item_introducer_info, null);
			ViewHolder h = new ViewHolder();
			h.name = (TextView) convertView.findViewById(R.id.name);
			h.count = (TextView) convertView.findViewById(R.id.count);
			h.rating_level = (RatingBar) convertView
					.findViewById(R.id.rating_level);
			h.text_zhuan = (TextView) convertView.findViewById(R.id.text_zhuan);
			h.lin = (RelativeLayout) convertView.findViewById(R.id.lin_gone);
			h.icon = (CubeImageView) convertView.findViewById(R.id.intr_icon1);
			convertView.setTag(h);
		}

		ViewHolder h = (ViewHolder) convertView.getTag();

		IntroducerInfo iInfo = mFilterInfoList.get(position);

		h.name.setText(iInfo.name);
		// Appends 人 to the count, e.g. a count of 3 shows as 3人.
		h.count.setText(iInfo.count + "人");
		// The level is cast to float for the rating bar, e.g. 4 shows as 4 stars if the bar allows
		// that many.
		h.rating_level.setRating((float) iInfo.level);
		h.icon.loadImage(App.imageLoader, iInfo.intr_img);

		// Visibility is set on every bind, so a recycled row always ends with the icon hidden and
		// the lin_gone layout shown whatever its earlier state.
		h.icon.setVisibility(View.GONE);
		h.lin.setVisibility(View.VISIBLE);

		return convertView;
	}

	class ViewHolder {
		public CubeImageView icon;
		public TextView name;
		public TextView count;
		public TextView text_zhuan;
		public RelativeLayout lin;
		public RatingBar rating_level;

	}

}
