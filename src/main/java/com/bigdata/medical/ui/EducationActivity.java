/*
 * Lets the user pick an education level for the doctor given in the "doctor" extra. onInitView
 * requires that extra. onInitData fills four fixed levels and passes them, the key "Education" and
 * the doctor to MyDataAdapt.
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

public class EducationActivity extends BaseActivity{
	ListView listView;
	Doctor doctor;
	List<String> list = new ArrayList<String>();
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.mydata_list);
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		// Without the extra, the activity fails at once with a RuntimeException instead of showing
		// a list.
		if(doctor == null){
			throw new RuntimeException("传进来的个人信息为空");
		}
		listView = (ListView) findViewById(R.id.mydata_list);
		mTitleBar.setTitleText("学历");
	}

	@Override
	protected void onInitData() {
		// These rows appear in the list in the order they are added.
		list.add("大专");
		list.add("本科");
		list.add("硕士");
		list.add("博士");
		MyDataAdapt adapt = new MyDataAdapt(this, list,"Education",doctor);
		listView.setAdapter(adapt);
	}

	@Override
	protected void onSetEvent() {
		
	}
}
