/*
 * Shows the details of one reservation, taken either from a Calendar passed in the intent or from
 * a BillDetail that a background QueryBillDetail fetches and hands back through handler. An
 * "isbill" value of 0 means a Calendar and a Patient were passed; any other value, or no value,
 * means a Bill was passed. Editing opens EditRemindCase and redraws the Calendar it returns.
 * Deleting waits for an OK-press event on the EventBus and runs a ReminderOperation delete off the
 * main thread; on success it drops the local row, sends a cancellation reminder and closes with
 * RESULT_OK.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Assist;
import com.bigdata.medical.db.Bill;
import com.bigdata.medical.db.BillDetail;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.ClinicMaterial;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.runnable.QueryBillDetail;
import com.bigdata.medical.runnable.ReminderMsg;
import com.bigdata.medical.runnable.ReminderOperation;
import com.bigdata.medical.utils.RollingDialogUtils;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

public class BillDetailActivity extends BaseActivity {
	private TextView text_time;
	private TextView text_patient;
	private TextView text_teeth;
	private TextView text_type;
	private TextView text_duration;
	private TextView text_clinic;
	private TextView text_seat;
	private TextView text_clinic_phone;
	private TextView text_material;
	private TextView text_assist;
	private TextView text_comment;
	private TextView text_doctor;
	private LinearLayout linear_doctor;
	Calendar calendar;
	BillDetail bill_detail;
	Patient patient;
	Bill bill;
	boolean isbill;
	
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		// The screen registers here and unregisters in onDestroy, so onEvent receives dialog
		// events only while the screen exists.
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_bill_detail);
		findViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onInitData() {
		int temp = getIntent().getIntExtra("isbill", 1);
		if (temp == 0) {
			isbill = false;
			calendar = (Calendar) getIntent().getSerializableExtra("calendar");
			patient = (Patient) getIntent().getSerializableExtra("patient");
			// A Calendar with a positive clinic_reserve_id is shown from the fetched server
			// detail; any other Calendar is shown from its own fields.
			if (calendar.clinic_reserve_id > 0) {
				RollingDialogUtils.show(mContext);
				QueryBillDetail getBillDetail = new QueryBillDetail(handler,
						calendar.clinic_reserve_id);
				new Thread(getBillDetail).start();
			} else {
				putCalendarData();
			}
		} else {
			isbill = true;
			bill = (Bill) getIntent().getSerializableExtra("bill");
			RollingDialogUtils.show(mContext);
			QueryBillDetail getBillDetail = new QueryBillDetail(handler,
					bill.KeyId);
			new Thread(getBillDetail).start();
		}
		getTitleBar().setTitleText("预约信息");
		getTitleBar().setLeftBack();
	}

	/**
	 * The loading dialog is dismissed for every message, but the views are filled only when
	 * msg.what is -1, the value both handlers here treat as success.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			RollingDialogUtils.dismiss(mContext);
			if (msg.what == -1) {
				bill_detail = (BillDetail) msg.obj;
				putBillData();
			}
		}
	};

	private void putCalendarData() {
		text_time.setText(calendar.reserve_time);
		text_patient.setText(patient.patient_name);
		text_teeth.setText(calendar.tooth_position);
		text_type.setText(calendar.reserve_type);
		// duration is in hours: 1.5 becomes 90 minutes and is shown as 1时30分, because 90/60
		// truncates to 1 and 90%60 is 30.
		double temp = (calendar.duration * 60.0);
		text_duration.setText("" + (int) (temp / 60) + "时" + (int) (temp % 60)
				+ "分");
		text_clinic.setText(calendar.medical_place);
		text_seat.setText(calendar.medical_chair);
		text_clinic_phone.setText("");
		text_comment.setText(calendar.remarke);
		text_doctor.setText(calendar.therapy_doctor_name);
	}

	private void putBillData() {
		text_time.setText(bill_detail.reserve_time);
		text_patient.setText(bill_detail.patient_name);
		text_teeth.setText(bill_detail.tooth_position);
		text_type.setText(bill_detail.reserve_type);
		double temp = (bill_detail.reserve_duration * 60.0);
		text_duration.setText("" + (int) (temp / 60) + "时" + (int) (temp % 60)
				+ "分");
		text_clinic.setText(bill_detail.clinic_name);
		text_seat.setText(bill_detail.seat_name);
		text_clinic_phone.setText("");
		String materal_str = "";
		// Each item is written as name, count and unit, and the items are joined with commas, so
		// materials A with 2 and B with 1 give "A2颗,B1颗".
		for (ClinicMaterial cm : bill_detail.materials) {
			if (materal_str.length() > 0)
				materal_str += ",";
			materal_str += cm.mat_name + cm.actual_num + "颗";
		}
		text_material.setText(materal_str);
		String assist_str = "";
		for (Assist as : bill_detail.assists) {
			if (assist_str.length() > 0)
				assist_str += ",";
			assist_str += as.assist_name + as.actual_num + "人";
		}
		text_assist.setText(assist_str);
		
		text_comment.setText("");
	}

	private void getDBData() {
	}

	@Override
	protected void onSetEvent() {
	}

	public void btn_click(View view) {
		switch (view.getId()) {
		case R.id.btn_delete:
			// The dialog receives the displayed calendar; onEvent reacts to any OK-press event
			// whose payload is a Calendar.
			new DeleteDialog(mContext, "提示", "是否取消该预约？", 0, calendar).show();
			break;
		case R.id.btn_edit:
			Intent intent = new Intent();
			intent.setClass(mContext, EditRemindCase.class);
			intent.putExtra("calendar", calendar);
			intent.putExtra("patient", patient);
			this.startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	private void findViews() {
		text_time = (TextView) findViewById(R.id.text_time);
		text_patient = (TextView) findViewById(R.id.text_patient);
		text_teeth = (TextView) findViewById(R.id.text_teeth);
		text_type = (TextView) findViewById(R.id.text_type);
		text_duration = (TextView) findViewById(R.id.text_duration);
		text_clinic = (TextView) findViewById(R.id.text_clinic);
		text_seat = (TextView) findViewById(R.id.text_seat);
		text_clinic_phone = (TextView) findViewById(R.id.text_clinic_phone);
		text_material = (TextView) findViewById(R.id.text_material);
		text_assist = (TextView) findViewById(R.id.text_assist);
		text_comment = (TextView) findViewById(R.id.text_comment);
		text_doctor = (TextView) findViewById(R.id.text_doctor);
		linear_doctor = (LinearLayout) findViewById(R.id.linear_doctor);
	}

	/**
	 * Any OK-press event that carries a Calendar starts a remote delete of that Calendar on a new
	 * thread; the answer arrives in reminder_delete_handler.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof Calendar) {
			Calendar p = (Calendar) event.obj;
			ReminderOperation ro = new ReminderOperation(
					reminder_delete_handler,
					ReminderOperation.Action.delete, p, null);
			new Thread(ro).start();
		}
	}
	@SuppressLint("HandlerLeak")
	Handler reminder_delete_handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// On success, the row whose ckeyid matches the displayed calendar is removed, the
			// cancellation reminder thread is started, and the caller receives RESULT_OK with
			// "return" set to "true" before the screen finishes.
			if (msg.what == -1) {
				// 如果成功了，本地删除
				SelectInfo p = new SelectInfo();
				p.selection("ckeyid = ? ")
						.selectionArgs(
								new String[] { calendar.ckeyid+""});
				DD.delete(Calendar.class, p);
				ReminderMsg msgrun = new ReminderMsg(
						reminder_msg_handler,
						ReminderMsg.Action.取消预约, calendar, null);
				Thread thread = new Thread(msgrun);
				thread.start();
				Intent intent = new Intent();
				intent.putExtra("return", "true");
				BillDetailActivity.this.setResult(RESULT_OK, intent);
				 finish();
			}
			// msg.obj is toasted in every case, so both success and failure text reach the user,
			// even after finish.
			Toast.makeText(BillDetailActivity.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
		}
	};
	
	// The result is set and the screen closed before the reminder is sent, so its answer needs no
	// handling.
	Handler reminder_msg_handler = new Handler();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 列表编辑修改预约
		case 0:
			// The shown Calendar is replaced only when the edit returned "true" together with a
			// Calendar; that Calendar is then redrawn with putCalendarData, whichever source the
			// screen started from.
			if (data != null)
				if (data.getStringExtra("return").contentEquals("true"))
				if(data.getSerializableExtra("calendar")!=null)
			   {
				calendar=(Calendar)data.getSerializableExtra("calendar");
			    putCalendarData();
			   }	
			break;
		}
	}

}
