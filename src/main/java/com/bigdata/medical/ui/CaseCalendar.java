/*
 * Lists one patient's course entries: the "id" extra read in onInitView is passed to
 * Laoye.getCaseCalendar1, and the MedicalCourse list it returns is shown through
 * CaseCalendarAdapter.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.CaseCalendarAdapter;
import com.bigdata.medical.db.MedicalCourse;
import com.bigdata.medical.utils.Laoye;

import java.util.ArrayList;
import java.util.List;

public class CaseCalendar extends BaseActivity{
	
	ListView listView;
	String  p_id;
	List<MedicalCourse> list=new ArrayList<MedicalCourse>();
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_casecalendar);
		mTitleBar.setTitleText("病程");
		mTitleBar.setLeftBack();		
	    p_id= getIntent().getStringExtra("id");
	}

	@Override
	protected void onInitData() {
        
		listView=(ListView) findViewById(R.id.list_case_calendar);
		list=new Laoye().getCaseCalendar1(p_id);	 
		 // When the list is empty, no adapter is set and the list view stays blank.
		 if(list.size()>0)
		 {
			 CaseCalendarAdapter adapter=new CaseCalendarAdapter(this,list);
			 listView.setAdapter(adapter);
		 }	 		
	}

	@Override
	protected void onSetEvent() {
		
	}

}
