/*
 * A detail page for one case, shown inside the cases pager. Each constructor inflates the layout
 * and then looks up its views once in initViews. Each setter writes straight to one of those
 * views, so the setters rely on initViews having run, which every constructor does.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigdata.medical.R;
import com.bigdata.medical.utils.Utils;

/**
 * 病例详情的自定义控件，用于在ViewPager中显示详细信息
 * 
 */
public class ContentView extends FrameLayout {

	private TextView mDoctorName;
	private TextView mRepairDate;
	private TextView mReverseDate;
	private TextView mPlantDate;
	private RoundAngleImageView mCTImage;

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_patient_case, this);
		initViews();
	}

	public ContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.item_patient_case, this);
		initViews();
	}

	public ContentView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_patient_case, this);
		initViews();
	}

	private void initViews() {
		mDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
		mPlantDate = (TextView) findViewById(R.id.tv_plant_time);
		mRepairDate = (TextView) findViewById(R.id.tv_repair_time);
		mReverseDate = (TextView) findViewById(R.id.tv_reverse_time);
		mCTImage = (RoundAngleImageView) findViewById(R.id.img_ct);
	}

	public void setDoctorName(String doctorName) {
		mDoctorName.setText(doctorName);
	}

	public void setRepairDate(String repairDate) {
		mRepairDate.setText(repairDate);
	}

	public void setReverseDate(String reverseDate) {
		mReverseDate.setText(reverseDate);
	}

	public void setPlantDate(String plantDate) {
		mPlantDate.setText(plantDate);
	}

	/**
	 * Clears the previous drawable first, so a refilled page does not show an old image while a
	 * new one loads.
	 */
	public void setCTImage(String uri) {

		mCTImage.setImageDrawable(null);
		// An empty or null uri shows the no-data picture directly. Otherwise the image is loaded
		// by Utils.displayImage, with bg_no_data passed for both arguments of Utils.getDIO.
		if (!TextUtils.isEmpty(uri)) {//有图
			Utils.displayImage(uri,
					mCTImage,
					Utils.getDIO(R.drawable.bg_no_data, R.drawable.bg_no_data),
					null);
		} else {
			mCTImage.setImageResource(R.drawable.bg_no_data);
		}
	}
}
