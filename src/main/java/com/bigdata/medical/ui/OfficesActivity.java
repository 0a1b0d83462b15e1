/*
 * Lists eleven fixed department names for the Doctor passed in the "doctor" extra, handing the
 * list, the "Offices" tag and the doctor to MyDataAdapt.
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

public class OfficesActivity extends BaseActivity {

	ListView listView;
	Doctor doctor;
	List<String> list = new ArrayList<String>();
	@Override
	protected void onInitView(Bundle arg0) {
		setContentViewWithActionBar(R.layout.mydata_list);
		// A missing "doctor" extra throws in onInitView, so the screen cannot open without one.
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		if (doctor == null) {
			throw new RuntimeException("传进来的个人信息为空");
		}
		listView = (ListView) findViewById(R.id.mydata_list);
		mTitleBar.setTitleText("科室");
	}
	
	@Override
	protected void onInitData() {
		// The order of these adds is the order the rows are shown. onInitData fills the list after
		// onInitView has found the list view.
		list.add("口腔综合科");
		list.add("口腔科");
		list.add("正畸科");
		list.add("儿童口腔科");
		list.add("颌面外科");
		list.add("牙周科");
		list.add("牙体牙髓科");
		list.add("口腔黏膜科");
		list.add("种植科");
		list.add("口腔预防科");
		list.add("其它");
		MyDataAdapt adapt = new MyDataAdapt(this, list, "Offices",doctor);
		listView.setAdapter(adapt);
	}

	@Override
	protected void onSetEvent() {

	}

}
