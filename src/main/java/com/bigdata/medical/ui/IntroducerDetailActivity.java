/*
 * Shows one introducer's name, level and phone number, and lists the patients linked to that
 * introducer for the logged-in doctor, each with its summed expense. The introducer arrives as a
 * serialized extra in onInitView. Each onResume reruns getData, which refills the shared patients
 * list that the adapter draws from, and then refreshes the adapter. Tapping the number dials it,
 * and the title bar's edit button opens the editor, whose result onActivityResult copies back. A
 * long press on a patient opens a delete dialog, and the EventBus handler onEvent removes the
 * patient and its related rows when the dialog is confirmed.
 */
package com.bigdata.medical.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.HAdapter;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.entity.IntroducerInfo;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.bigdata.medical.widget.PatientItem;
import com.veltatix.mydb.in.DD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IntroducerDetailActivity extends BaseActivity {
	IntroducerInfo mIntroducer;
	TextView mNameText;
	TextView mNumberText;
	ListView mPatientListView;
	/**
	 * The adapter is built on this same list object, so getData clears and refills it in place;
	 * replacing it with a new list would leave the adapter showing stale rows.
	 */
	private List<PatientActivity.CM> patients = new ArrayList<>();
	private HAdapter<PatientActivity.CM> adapter;
	RatingBar rating_level;

	@Override
	protected void onSetEvent() {
		mNumberText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_CALL places the call without first showing the dialer, so the app needs
				// the CALL_PHONE permission for this to start.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mIntroducer.number));
				mContext.startActivity(intent);
			}
		});

		mTitleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(IntroducerDetailActivity.this, EditIntroducerActivity.class);
				it.putExtra("introducer", mIntroducer);
				// Request code 1 is the case onActivityResult matches to read back the edited
				// introducer.
				startActivityForResult(it, 1);
			}
		});

		mPatientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position can index patients directly because the adapter's rows come from
				// that list in the same order.
				PatientDetailActivity.open(mContext,patients.get(position).p.ckeyid);
			}
		});

		mPatientListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The patient object is handed to the dialog, and onEvent acts only on confirm
				// events whose obj is a Patient. Returning true consumes the long press, so the
				// item click does not also fire.
				DeleteDialog dialog = new DeleteDialog(mContext, "警告", "是否删除该患者？", 0,patients.get(position).p);
				dialog.show();
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					// The editor returns an Introducer whose intr_* fields are copied into the
					// IntroducerInfo shown here. Only name, level and phone are refreshed, and the
					// id fields that getData filters on are left unchanged.
					Introducer i = (Introducer) data.getSerializableExtra("introducer");
					mIntroducer.name = i.intr_name;
					mIntroducer.level = i.intr_level;
					mIntroducer.number = i.intr_phone;
					mNameText.setText(mIntroducer.name);
					rating_level.setRating(mIntroducer.level);
					mNumberText.setText(mIntroducer.number);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Deletes the patient row by ckeyid, then every row carrying that patient id in the CT,
	 * MedicalCase, MedicalRecord, MedicalExpense and Calendar tables, and finally reloads the
	 * list. Events whose obj is not a Patient are ignored.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof Patient) {
			Patient p = (Patient) event.obj;
			String[] sw = new String[1];
			sw[0] = p.ckeyid + "";
			Laoye.FrontDelete(Patient.class, p.ckeyid);// 删除病人
			Laoye.FrontDelete(CT.class, CT.C_PAT_ID + " = ?", p.ckeyid);// 删除ct记录
			Laoye.FrontDelete(MedicalCase.class, MedicalCase.C_PAT_ID + " = ?", p.ckeyid);// 删除病例
			Laoye.FrontDelete(MedicalRecord.class, "patient_id = ?", p.ckeyid);// 删除诊断记录
			Laoye.FrontDelete(MedicalExpense.class, MedicalExpense.C_PAT_ID + " = ?", p.ckeyid);// 删除费用记录
			Laoye.FrontDelete(Calendar.class, Calendar.C_PAT_ID + " = ?", p.ckeyid);// 删除复查记录
			// Calling onResume directly reruns getData and notifyDataSetChanged, so the deleted
			// patient disappears from the list.
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onInitData() {

	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_introducer_detail);
		// This is the first registration, made before the first onResume; the isRegistered check
		// there keeps the bus from registering the activity twice.
		EventBus.getDefault().register(this);
		mTitleBar.setTitleText("介绍人详情");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_editor);
		mNameText = (TextView) findViewById(R.id.introducer_detail_name);
		rating_level = (RatingBar) findViewById(R.id.rating_level);
		mNumberText = (TextView) findViewById(R.id.introducer_detail_number);
		// The key matches the extra that IntroducerInfoActivity puts when one of its rows is
		// tapped.
		mIntroducer = (IntroducerInfo) getIntent().getSerializableExtra(IntroducerInfoActivity.KEY_INTRODUCER);
		mPatientListView = (ListView) findViewById(R.id.introducer_detail_list_view);
		adapter = new HAdapter<>(this, patients, PatientItem.class);
		mPatientListView.setAdapter(adapter);

		if (mIntroducer != null) {
			mNameText.setText(mIntroducer.name);
			rating_level.setRating(mIntroducer.level);
			mNumberText.setText(mIntroducer.number);
		}
	}

	/**
	 * Selects the current doctor's patients that are linked to this introducer either through
	 * patient_introducer_map (intr_id) or through their own introducer_id column (matching
	 * mIntroducer.id), leaving out rows with is_sync -1. The left join to medical_expense, wrapped
	 * in sum(ifnull(...,0)), gives each patient's expense total, or 0 when the patient has no
	 * expense rows. Grouping by ckeyid and intr_name collapses the join's repeated rows, so
	 * expenses of 100 and 50 yield one row with expense_num 150.
	 */
	public void getData() {
		patients.clear();

		String sql = "select a.*,i.intr_name,sum(ifnull(expense_num,0)) as expense_num from patient a left join patient_introducer_map b on a.[ckeyid]=b.[patient_id] left join introducer i on b.[intr_id]=i.[intr_id]left join medical_expense e on a.[ckeyid]=e.patient_id " +
				"where (b.[intr_id]='" + mIntroducer.intr_id + "' or a.[introducer_id]='" + mIntroducer.id + "') and  a.[doctor_id]='" + UserInfoCache.getInstance().getUser().getId() + "'" +
				"and a.is_sync<>-1 group by a.ckeyid,i.intr_name";

		try {
			Cursor cursor = DD.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Patient p = DD.getEntityByCursor(cursor, Patient.class);
				String itr_name = cursor.getString(cursor.getColumnIndex("intr_name"));
				int nums=cursor.getInt(cursor.getColumnIndex("expense_num"));

				PatientActivity.CM summary = new PatientActivity.CM(p, itr_name,nums);
				patients.add(summary);
			}
			cursor.close();
		} catch (Exception e) {
			// Any exception is logged and the list keeps whatever rows were read before the
			// failure. String.valueOf turns a null message into the text "null".
			Log.e("error", String.valueOf(e.getMessage()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause unregisters, so coming back registers again.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		getData();
		// Notifying is needed because getData changed the adapter's list in place.
		adapter.notifyDataSetChanged();
	}
}
