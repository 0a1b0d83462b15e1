/*
 * Tab screen: onCreate lets BaseActivity run its hooks, which are empty here, then inflates
 * activity_tab_host and binds each tab and button to onClick. Every tab branch in onClick is
 * empty; button1 runs a shrink animation on textView1.
 */
package com.bigdata.medical;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 主activity 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity's onCreate calls the init hooks before the layout below is set, so those
		// hooks could not reach these views.
		super.onCreate(savedInstanceState);
		// Uses plain setContentView rather than setContentViewWithActionBar, so this screen has no
		// TitleBar and getTitleBar returns null.
		setContentView(R.layout.activity_tab_host);
		findViews();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated main menu visible.
		return true;
	}
	
	
	private void onSort() {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	private RadioButton tabHostRbSelfDialog;
	private RadioButton tabHostRbHealthDiction;
	private RadioButton tabHostRbDoctorList;
	private RadioButton tabHostRbUserinfo;
	private RelativeLayout tabhostRlButtom;
	private Button tabHostBtMyDoctor;
	private RelativeLayout tabContainer;
	/**
	 * Must run after setContentView; before that, findViewById returns null and the
	 * setOnClickListener calls would throw.
	 */
	private void findViews() {
		tabHostRbSelfDialog = (RadioButton) findViewById(R.id.tabHost_rb_selfDialog);
		tabHostRbHealthDiction = (RadioButton) findViewById(R.id.tabHost_rb_healthDiction);
		tabHostRbDoctorList = (RadioButton) findViewById(R.id.tabHost_rb_doctorList);
		tabHostRbUserinfo = (RadioButton) findViewById(R.id.tabHost_rb_userinfo);
		tabhostRlButtom = (RelativeLayout) findViewById(R.id.tabhost_rl_buttom);
		tabHostBtMyDoctor = (Button) findViewById(R.id.tabHost_bt_myDoctor);
		tabHostRbSelfDialog.setOnClickListener(this);
		tabHostRbHealthDiction.setOnClickListener(this);
		tabHostRbDoctorList.setOnClickListener(this);
		tabHostRbUserinfo.setOnClickListener(this);
		tabHostBtMyDoctor.setOnClickListener(this);
		tabContainer = (RelativeLayout) findViewById(R.id.tab_container);
		button1 = (Button) findViewById(R.id.button1);
		textView1 = (TextView) findViewById(R.id.textView1);
		button1.setOnClickListener(this);
	}
	private Button button1;
	private TextView textView1;
	
	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the fields set in findViews.
		if(v==tabHostRbSelfDialog){
			
		}else if(v==tabHostRbHealthDiction){
			
		}else if(v==tabHostRbDoctorList){
			
		}else if(v==tabHostRbUserinfo){
			
		}else if(v==tabHostBtMyDoctor){
			
		}else if(v==button1){
			// X scales from 1 to 0 while Y stays at 1, pivoting on the view's right-bottom corner
			// (1f, 1f relative to itself). The text therefore narrows toward its right edge over
			// 3000 ms, then snaps back because fillAfter is not set.
			ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
			animation.setDuration(3000L);
			textView1.startAnimation(animation);
		}
	}
	@Override
	protected void onInitData() {
		
	}
	@Override
	protected void onSetEvent() {
		
	}
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		
	}

}
