/*
 * Lists medical course records as timeline rows showing creation time, doctor name with content,
 * and a marker icon chosen by record type. Each getView call inflates a new row without reusing
 * convertView.
 */
package com.bigdata.medical.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.db.MedicalCourse;

import java.util.List;

public class CaseCalendarAdapter extends BaseAdapter {
	/**
	 * These fields are overwritten on each getView call and only hold the most recently built
	 * row's views.
	 */
	TextView time;
	TextView text;
	ImageView yuan;
	List<MedicalCourse> list;
	Context context;

	public CaseCalendarAdapter(Context context, List<MedicalCourse> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int index, View arg1, ViewGroup arg2) {
		LayoutInflater inflater = LayoutInflater.from(context);
		MedicalCourse course = list.get(index);
		View inflate = inflater.inflate(R.layout.list_case_calendar, null);
		time = (TextView) inflate.findViewById(R.id.list_case_time);
		text = (TextView) inflate.findViewById(R.id.list_case_text);
		yuan = (ImageView) inflate.findViewById(R.id.yuan);
		time.setText(course.getCreation_time());
		text.setText("  "+course.getDoctor_name() + " : " + course.record_content);
		// record_type is stored as the enum ordinal in decimal text, so "1" matches the constant
		// at index 1. A type matching none keeps the layout's default background, and a null type
		// throws NullPointerException.
		if (course.getRecord_type().equals(String.valueOf(MedicalCourse.CourseType.种植.ordinal())))
			yuan.setBackgroundResource(R.drawable.btn_noplant);
		if (course.getRecord_type().equals(String.valueOf(MedicalCourse.CourseType.预约.ordinal())))
			yuan.setBackgroundResource(R.drawable.btn_patient_library);
		if (course.getRecord_type().equals(String.valueOf(MedicalCourse.CourseType.修复.ordinal())))
			yuan.setBackgroundResource(R.drawable.selected);
		return inflate;
	}

	/** 更换数据集 */
	public void changeDates(List<MedicalCourse> list) {
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		this.list = list;
	}

}
