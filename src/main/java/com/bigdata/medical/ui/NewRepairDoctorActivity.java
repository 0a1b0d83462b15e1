/*
 * Form for adding a repair doctor, with a name and a phone number, for the logged-in user. The
 * title bar's complete button trims both fields, so input made only of spaces counts as empty. It
 * checks the name first, then the phone, and puts the error on the first empty field only. When
 * both fields are filled it saves a RepairDoctor tied to the user id through DD.saveSingle, shows
 * a toast and closes the screen.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.veltatix.mydb.in.DD;

public class NewRepairDoctorActivity extends BaseActivity {
	EditText mDoctorName;
	EditText mDoctorPhone;

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		this.setContentViewWithActionBar(R.layout.activity_new_repairdoctor);
		this.mTitleBar.setTitleText("添加修复医生");
		this.mTitleBar.setLeftBack();
		this.mTitleBar.setRightDrawable(R.drawable.btn_complet);

		mDoctorPhone = (EditText) findViewById(R.id.new_repairdoctor_phone);
		mDoctorName = (EditText) findViewById(R.id.new_repairdoctor_name);
	}

	@Override
	protected void onInitData() {

	}

	@Override
	protected void onSetEvent() {
		mTitleBar.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = mDoctorName.getText().toString().trim();
				String phone = mDoctorPhone.getText().toString().trim();
				if (name.equals("")) {
					mDoctorName.setError("姓名不能为空");
				} else if (phone.equals("")) {
					mDoctorPhone.setError("电话不能为空");
				} else {
					RepairDoctor repairDoctor = new RepairDoctor(name, phone,
							UserInfoCache.getInstance().getUser().getId());
					DD.saveSingle(repairDoctor);
					T.showToast("创建成功", Toast.LENGTH_LONG);
					finish();
				}

			}
		});
	}

}
