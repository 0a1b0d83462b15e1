/*
 * Counts the current doctor's data with two SQL queries inside one doBack task. onBack fills the
 * counts, total and implants fields, and inFront then reads them to build the text, so the queries
 * have to finish before the text is written.
 */
package com.bigdata.medical.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.entity.B_M;
import com.bigdata.medical.utils.UserInfoCache;
import com.veltatix.mydb.in.DD;

/**
 * Data analysis of the local database: the current doctor's patients in total and per state, and
 * the implants used on them (sum of expense_num). Rows marked deleted (is_sync -1) are left out.
 */
public class DataManageActivity extends BaseActivity {
	/** Patient states 0..3, as PatientItem names them. */
	private static final String[] STATES = {"未就诊", "未种植", "已种未修", "已修复"};
	TextView text;

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_data_manage);
		mTitleBar.setTitleText("数据分析");
		mTitleBar.setLeftBack();
		text = (TextView) findViewById(R.id.data_text);
	}

	@Override
	protected void onSetEvent() {
	}

	@Override
	protected void onInitData() {
		doBack(new B_M(this) {
			int[] counts = new int[STATES.length];
			int total, implants;

			@Override
			public void onBack() {
				String[] me = {UserInfoCache.getInstance().getUser().getId()};
				// One row comes back per patient_status value, holding that state and its number
				// of patients, with the doctor's id bound in place of the ?.
				Cursor c = DD.rawQuery("select patient_status, count(ckeyid) from patient where doctor_id = ? and is_sync <> -1 group by patient_status", me);
				while (c.moveToNext()) {
					int s = c.getInt(0);
					// Every row adds to the total, but only states 0 to 3 get a line of their own.
					// For example, the rows (0,5), (2,3) and (7,1) give a total of 9 and counts of
					// 5, 0, 3 and 0.
					total += c.getInt(1);
					if (s >= 0 && s < counts.length) {
						counts[s] = c.getInt(1);
					}
				}
				c.close();
				// A SUM query always returns one row. When there are no matching expenses its
				// value is NULL, which getInt reads as 0.
				c = DD.rawQuery("select sum(expense_num) from medical_expense where doctor_id = ? and is_sync <> -1", me);
				if (c.moveToFirst()) {
					implants = c.getInt(0);
				}
				c.close();
			}

			@Override
			public void inFront() {
				StringBuilder sb = new StringBuilder("患者总数：" + total);
				for (int i = 0; i < STATES.length; i++) {
					sb.append('\n').append(STATES[i]).append("：").append(counts[i]);
				}
				text.setText(sb.append("\n种植体数：").append(implants));
			}
		});
	}
}
