/*
 * Shows a fixed list of four job titles for the Doctor passed in as the "doctor" extra. The list,
 * the doctor and the key "JobTitle" go to MyDataAdapt, and this activity handles no events of its
 * own.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.MyDataAdapt;
import com.bigdata.medical.db.Doctor;

import java.util.ArrayList;
import java.util.List;

public class JobTitleActivity extends BaseActivity {
	ListView listView;
	List<String> list = new ArrayList<String>();
	Doctor doctor;
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.mydata_list);
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		// A missing doctor crashes the screen at once, so every caller must supply the extra.
		if (doctor == null) {
			throw new RuntimeException("传进来的个人信息为空");
		}
		mTitleBar.setTitleText("职称");
		listView = (ListView)findViewById(R.id.mydata_list);
	}

	@Override
	protected void onInitData() {
		// The titles are added to a field list, so each further call to onInitData would append
		// all four again.
		list.add("医师");
		list.add("主治医师");
		list.add("副主任医师");
		list.add("主任医师");
		MyDataAdapt adapt = new MyDataAdapt(this,list,"JobTitle",doctor);
		listView.setAdapter(adapt);
	}
	@Override
	protected void onSetEvent() {
	}

}
