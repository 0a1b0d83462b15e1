/*
 * Sets up an edit-profile screen with a horizontal list and a title bar with back and complete
 * buttons, and keeps the Doctor passed in the "doctor" extra. It loads no data and binds no
 * events.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.widget.horizontallistView.HorizontalListView;

public class EditMyData extends BaseActivity {
	private HorizontalListView hListCt;
	Doctor doctor;
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_upload_icon);
		hListCt = (HorizontalListView) findViewById(R.id.h_list_ct);
		getTitleBar().setTitleText("编辑资料");
		getTitleBar().setLeftBack();
		getTitleBar().setRightDrawable(R.drawable.btn_complet);
		doctor = ((Doctor)getIntent().getSerializableExtra("doctor"));
	}

	@Override
	protected void onInitData() {
		
	}

	@Override
	protected void onSetEvent() {
		
	}
}
