/*
 * Collects a name, phone number and level 1–5 for a new introducer, and when the title bar's right
 * button is pressed, passes it to Laoye.savaIntroducer for the current user and closes the screen.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;

/**
 * 添加介绍人
 */
public class NewIntroducerActivity extends BaseActivity {
	EditText mNameEdit;
	EditText mNumberEdit;
	
	Spinner mLevelSpinner;
	ArrayAdapter<String> mLevelAdapter;
	/**
	 * The levels are fixed strings, so parseInt below only ever gets a value from 1 to 5.
	 */
	String mLevelData[] = { "1", "2", "3", "4", "5" };
	
	@Override
	protected void onInitView(Bundle arg0) {
		setContentViewWithActionBar(R.layout.activity_new_introducer);
		
		mTitleBar.setTitleText("新建介绍人");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_complet);
		
		mNameEdit = (EditText) findViewById(R.id.new_introducer_name);
		mNumberEdit = (EditText) findViewById(R.id.new_introducer_number);
		mLevelSpinner = (Spinner) findViewById(R.id.spinner_level);
		mLevelAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mLevelData);
		mLevelSpinner.setAdapter(mLevelAdapter);
	}
	
	@Override
	protected void onInitData()
	{
		
	}
	@Override
	protected void onSetEvent()
	{
		mTitleBar.setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 完成按钮
				String name = mNameEdit.getText().toString().trim();
				String number = mNumberEdit.getText().toString().trim();
				// The name is checked before the number, so one press shows at most one error
				// toast. Duration 0 is Toast.LENGTH_SHORT.
				if (name.equals("")) {
					Toast.makeText(NewIntroducerActivity.this, "姓名不能为空", 0).show();
				} else {
					if (number.equals("")) {
						Toast.makeText(NewIntroducerActivity.this, "电话不能为空", 0).show();
					} else {
						String levelStr = mLevelSpinner.getSelectedItem().toString();
						int level = Integer.parseInt(levelStr);
						Introducer introducer = new Introducer(name,number,level,UserInfoCache.getInstance().getUser().getId());
						Laoye ye = new Laoye();
						ye.savaIntroducer(introducer);
						
						// The screen closes right after the save call, with no confirmation shown.
						finish();
					}
				}
			}
		});
	}
}
