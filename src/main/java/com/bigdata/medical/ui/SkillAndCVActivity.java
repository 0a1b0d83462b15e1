/*
 * Edits either the doctor's skill text or CV text and returns the updated Doctor to the caller.
 * onInitData loads the Doctor from the intent and picks the mode, and the title bar's right button
 * then writes the text back and finishes with RESULT_OK.
 */
package com.bigdata.medical.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Doctor;

public class SkillAndCVActivity extends BaseActivity {

	EditText text_comment;
	TextView btn_sumbit;

	String body;

	boolean isskill = false;

	Doctor doctor;

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_skill_cv);

		text_comment = (EditText) findViewById(R.id.text_comment);
		btn_sumbit = (TextView) findViewById(R.id.btn_sumbit);
		// Hidden; the title bar's right button does the submitting instead.
		btn_sumbit.setVisibility(View.GONE);
	}

	@Override
	protected void onSetEvent() {
		mTitleBar.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				body = text_comment.getText().toString();
				// Empty input is refused with a toast, and the screen stays open.
				if (body.length() <= 0) {
					Toast.makeText(mContext, "内容不能为空", 1000).show();
				} else {
					if (isskill)
						doctor.setDoctor_skill(text_comment.getText()
								.toString());
					else
						doctor.setDoctor_cv(text_comment.getText().toString());
					Intent i = new Intent();
					i.putExtra("return", "true");
					i.putExtra("doctor", doctor);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
	}

	@Override
	protected void onInitData() {
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		// A missing "doctor" extra stops the screen with an exception, since both modes read and
		// write it.
		if (doctor == null) {
			throw new RuntimeException("传进来的个人信息为空");
		}
		// Any "type" above 0 selects the skill mode; an absent extra (default 0) or a negative
		// value selects the CV mode.
		if (getIntent().getIntExtra("type", 0) > 0) {
			isskill = true;
		}

		if (isskill) {
			getTitleBar().setTitleText("擅长项目");
			text_comment.setText(doctor.getDoctor_skill());
		} else {
			getTitleBar().setTitleText("个人简介");
			text_comment.setText(doctor.getDoctor_cv());
		}
		getTitleBar().setLeftBack();
		getTitleBar().setRightDrawable(R.drawable.btn_complet);
	}

	@Override
	protected void onNewIntent(Intent intent) {
	}
}
