/*
 * Keeps two lists: the full introducer list, reloaded from Laoye on every onResume, and the
 * filtered copy that the adapter shows. update rebuilds the copy from the full list and the
 * current filter text. EventBus is registered in onInitView and unregistered in onDestroy. Popup
 * events open introducer creation or contact picking, and a confirmed dialog marks an introducer
 * as deleted. Since onResume reloads, returning from those screens or confirming a delete
 * refreshes the list.
 */
package com.bigdata.medical.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.PatientToIntorduerInfiActivityLiatViewAdapter;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.entity.IntroducerInfo;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.IntroducerPopup;
import com.veltatix.mydb.in.DD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists introducers with a text filter. Tapping one returns its name and id with RESULT_CANCELED;
 * back or the title-bar back returns result code 1.
 */
public class PatientToIntroducerInfoActivity extends BaseActivity {

	
	
	/**
	 * 传入的病人信息
	 */
	private Patient patient;
	
	EditText mFilterEdit;
	String mFilterName;
	public static final String KEY_INTRODUCER = "introducer";	
	List<IntroducerInfo> mIntroducerInfoList;
	/**
	 * The adapter holds this instance, so update mutates it in place and never reassigns it.
	 */
	List<IntroducerInfo> mFilterInfoList= new ArrayList<IntroducerInfo>();
	ListView mIntroducerInfoListView;	
	PatientToIntorduerInfiActivityLiatViewAdapter mIntroducerInfoAdapter;
	
	

	
	/**
	 * Shown from the title bar's right button. Its choices come back as IntroducerEvent through
	 * EventBus.
	 */
	IntroducerPopup pu = new IntroducerPopup();
	
	@Override
	protected void onInitView(Bundle arg0) {
		// Registration must be paired with the unregister in onDestroy, or onEvent keeps receiving
		// events after the screen is gone.
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_introducer_info);
		mTitleBar.setLeftDrawable(R.drawable.btn_back);
		patient = (Patient) getIntent().getSerializableExtra("patient");
		mTitleBar.setLeftClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(PatientToIntroducerInfoActivity.this,
						EditPatientActivity.class);
				PatientToIntroducerInfoActivity.this.setResult(1, mIntent);
				finish();
				
			}
		});
		mTitleBar.setTitleText("介绍人");
		mFilterEdit = (EditText) findViewById(R.id.search_edit);
		mIntroducerInfoListView = (ListView) findViewById(R.id.introducer_info_list_view);
		mIntroducerInfoAdapter = new PatientToIntorduerInfiActivityLiatViewAdapter(mFilterInfoList, this);
		mIntroducerInfoListView.setAdapter(mIntroducerInfoAdapter);
	}

	/**
	 * Clearing the search text fires afterTextChanged, which re-filters with an empty string and
	 * shows the full list again.
	 */
	public void myon(View view) {
		switch (view.getId()) {
		case R.id.sanchu:
			mFilterEdit.setText("");
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		Intent mIntent = new Intent(PatientToIntroducerInfoActivity.this,
				EditPatientActivity.class);
		PatientToIntroducerInfoActivity.this.setResult(1, mIntent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so records added on other screens appear. update then
		// re-applies the current filter to the new list.
		mIntroducerInfoList = new Laoye().getIntroducerInfo(0);
		update();
		mIntroducerInfoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onInitData() {

	}

	/**
	 * When the full list is null the shown list is left empty. A null or blank filter shows every
	 * entry.
	 */
	private void update() {
		mFilterInfoList.clear();
		if (mIntroducerInfoList != null) {
			mFilterInfoList.addAll(mIntroducerInfoList);
		}
		if (mFilterName != null) {
			// The filter is trimmed and lower-cased, so " AB " matches a name containing "ab". It
			// also matches a number, or the count written in decimal.
			String filterName = mFilterName.trim().toLowerCase();
			if (!filterName.equals("")) {
				int len = mFilterInfoList.size();
				// The loop walks backwards so each removal does not shift entries it has not
				// checked yet.
				for (int i = len - 1; i >= 0; i--) {
					IntroducerInfo iInfo = mFilterInfoList.get(i);
					if (!iInfo.name.toLowerCase().contains(filterName) &&
							!iInfo.number.toLowerCase().contains(filterName)&&
							!String.valueOf(iInfo.count).contains(filterName)) {
						mFilterInfoList.remove(i);
					}
				}
			}
		}
	}

	/**
	 * 9：新建介绍人；25：从通讯录选择
	 * @param event
	 */
	public void onEvent(IntroducerPopup.IntroducerEvent event) {
		if (event.flag == 9)
			openActivity(NewIntroducerActivity.class);
         // The two flags are checked by separate ifs, and any other flag does nothing.
         if(event.flag == 25){
			Intent it = new Intent(mContext, SelectContact.class);
			it.putExtra("parent", "introducer");
			startActivity(it);
		}
	}

	@Override
	protected void onSetEvent() {
		mTitleBar.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pu.show(mTitleBar.getRightButton());
			}
		});

		mIntroducerInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					//item点击事件
					 IntroducerInfo iInfo = mFilterInfoList.get(position);
					 Intent mIntent = new Intent(PatientToIntroducerInfoActivity.this,
								PatientDetailActivity.class);
					 mIntent.putExtra("IntroducerInfo_name", iInfo.getName());
					 mIntent.putExtra("IntroducerInfo_id", iInfo.id);
					 setResult(RESULT_CANCELED, mIntent);
					 finish();
				 }
			});

		mFilterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit re-filters immediately, and the adapter is then told the data changed.
				mFilterName = s.toString();
				update();
				mIntroducerInfoAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	  public void onEvent(DefaultDialog.DialogOkPressEvent event) {
	        // Dialog confirmations carrying any other object are ignored here.
	        if(event.obj instanceof  IntroducerInfo){
	            IntroducerInfo ii = (IntroducerInfo)event.obj;
	            ContentValues cv = new ContentValues();
	    		// Marks the record with is_sync -1 rather than removing the row, then reloads
	    		// the list.
	    		cv.put("is_sync", Integer.valueOf(-1));
	    		// The row is matched by ckeyid against the introducer's id as a string. The
	    		// returned count of updated rows is only logged.
	    		int res = DD.update(Introducer.class, cv, "ckeyid = ?", new String[] { ii.id + "" });
	    		L.h("已删除：" + res);
	    		// Calling onResume directly reloads from Laoye and keeps the current filter
	    		// applied.
	    		onResume();
	        }
	        
	    }
	
	
	
}
