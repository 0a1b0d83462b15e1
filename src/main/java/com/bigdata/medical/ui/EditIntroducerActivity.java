/*
 * Edits an introducer's name, phone and level (1–5), received as an IntroducerInfo under the
 * "introducer" extra, and saves the changes straight into the local Introducer table. All setup
 * happens in onInitView, including the list of that introducer's patients shown through
 * PatientInfoAdapter; onInitData does nothing. On confirm, updateIntroducer writes the row, and
 * the activity returns an Introducer built from the form to its caller.
 */
package com.bigdata.medical.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.PatientInfoAdapter;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.entity.IntroducerInfo;
import com.bigdata.medical.utils.UserInfoCache;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.List;

public class EditIntroducerActivity extends BaseActivity {
	
	EditText mEditname;
	EditText mEditNumber;
	ListView mPatientListView;
	IntroducerInfo mIntroducer;
	Spinner mLevelSpinner;
	ArrayAdapter<String> mLevelAdapter;
	/**
	 * Spinner positions 0–4 hold "1"–"5", so position equals level minus 1, and the selected text
	 * parses straight back to the level.
	 */
	String[] mLevelData = new String[]{"1","2","3","4","5"};
	@Override
	protected void onInitView(Bundle arg0) {
		setContentViewWithActionBar(R.layout.activity_edit_introducer);
		mTitleBar.setTitleText("编辑介绍人");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_complet);
		mEditname = (EditText)findViewById(R.id.edit_introducer_name);
		mEditNumber = (EditText)findViewById(R.id.edit_introducer_number);
		// There is no null check: the screen needs this extra to build every view below.
		mIntroducer = (IntroducerInfo)getIntent().getSerializableExtra("introducer");
		
		mPatientListView = (ListView)findViewById(R.id.introducer_detail_list_view);
		mPatientListView.setAdapter(new PatientInfoAdapter(EditIntroducerActivity.this, mIntroducer));
		mEditname.setText(mIntroducer.name);
		mEditNumber.setText(mIntroducer.number);
		// Places the cursor after the last character of the prefilled name.
		Selection.setSelection(mEditname.getEditableText(),  mEditname.getText().length()); 
		mLevelSpinner = (Spinner)findViewById(R.id.spinner_level);
		mLevelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mLevelData);
		mLevelSpinner.setAdapter(mLevelAdapter);
		// For example, level 3 selects index 2; the stored level must be between 1 and 5 to give a
		// valid position.
		mLevelSpinner.setSelection(mIntroducer.level-1);
	}
	@Override
	protected void onInitData() {
	}
	@Override
	protected void onSetEvent() {
		mTitleBar.setRightClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = mEditname.getText().toString().trim();
				String number = mEditNumber.getText().toString().trim();
				// Input is trimmed first, so whitespace-only input counts as empty; a toast is
				// shown, nothing is saved and the screen stays open.
				if(name.equals("")){
					Toast.makeText(EditIntroducerActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				}else if(number.equals("")){
					Toast.makeText(EditIntroducerActivity.this, "电话不能为空", Toast.LENGTH_SHORT).show();
				}else {
					String levelStr = mLevelSpinner.getSelectedItem().toString();
					int level = Integer.parseInt(levelStr);
					// The returned Introducer is built from the form and the current user's id,
					// not read back from the table. The result is RESULT_OK whatever row count
					// updateIntroducer returns.
					Introducer introducer = new Introducer(name, number, level, 
							UserInfoCache.getInstance().getUser().getId());
					updateIntroducer(mIntroducer.id, name, number, level);
					Intent it = new Intent();
					it.putExtra("introducer", introducer);
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});
	}
	
	/**
	 * Builds a partial update: an empty name, an empty phone or a level outside 1..5 is left out
	 * of cv, so that column keeps its stored value. Returns the number of rows matched by ckeyid.
	 */
	public int updateIntroducer(String introducerID,String name,String phone,int level) {
		ContentValues cv = new ContentValues();
		if (!TextUtils.isEmpty(name)) {
			cv.put("intr_name", name);
		}
		if (!TextUtils.isEmpty(phone)) {
			cv.put("intr_phone", phone);
		}
		if(level>0&& level <=5)
		{
			cv.put("intr_level", level);
		}
		
		// A stored row whose is_sync is 1 is switched to 2; any other value, or no matching row,
		// leaves the flag untouched.
		List<Introducer> list = DD.get(Introducer.class, new SelectInfo().selection("ckeyid = ? ").selectionArgs(new String[]{introducerID+""}));
		if (list!=null&&list.size()>0) {
			if (list.get(0).is_sync==1) {
				cv.put("is_sync",2);
			}
		}
		
		
		return DD.update(Introducer.class, cv, "ckeyid=?", new String[]{introducerID+""});

	}
}
