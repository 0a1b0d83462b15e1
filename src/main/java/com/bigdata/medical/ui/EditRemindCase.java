/*
 * Edits an existing appointment. onInitData takes the "calendar" and "patient" extras, works on a
 * copy of the calendar while keeping the original in old_calendar, and fills the form. Tapping the
 * doctor or time row opens a picker for a result, and onActivityResult writes the choice into the
 * copy and its text views. The title bar's right button runs ReminderOperation on a worker thread.
 * Its -1 reply flags the original row and runs ReminderMsg, whose -1 reply passes the edited
 * calendar to DD.saveSingle and returns it to the caller with RESULT_OK.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Assist;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.db.ClinicMaterial;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Seat;
import com.bigdata.medical.entity.DoctorInfo;
import com.bigdata.medical.runnable.ReminderMsg;
import com.bigdata.medical.runnable.ReminderOperation;
import com.bigdata.medical.widget.TeethSelectDialog;
import com.veltatix.mydb.in.DD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class EditRemindCase extends BaseActivity implements View.OnClickListener {

	private TextView text_start_time;

	private TextView text_start_name;

	private TextView text_chair;
	private TextView text_lcation;
	private TextView text_beizhu;// 备注
	private TextView text_assist;
	private TextView text_material;

	private TextView text_teeth;
	private TextView text_duration;
	private TextView text_doctor_name;

	private TextView text_reserve_type;// 诊疗类别

	private ImageButton imagebtn_delete_start;

	private ImageView img_wechat;
	private ImageView img_sms;

	private LinearLayout linear_assist;
	private LinearLayout linear_material;
	private LinearLayout linear_for_clinic;
	private LinearLayout linear_patient;
	private LinearLayout linear_tooth;
	private LinearLayout linear_time;
	private LinearLayout linear_duration;
	private LinearLayout linear_doctor;

	private int mType = -1;

	private Calendar calendar;

	private Calendar old_calendar;

	double duration;

	private String startTime;
	private String startName;
	
	/**
	 * The pattern includes a trailing space. The constructor fixes the time zone to GMT+08:00, so
	 * formatting does not depend on the device zone.
	 */
	private SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm ");

	boolean isWechat = true;
	boolean isSms = false;
	boolean isClinic = false;

	TeethSelectDialog dg;

	List<ClinicMaterial> material_list = new ArrayList<ClinicMaterial>();
	List<Assist> assist_list = new ArrayList<Assist>();


	Seat seat;

	Doctor doc;

	Clinic clinic;

	ArrayAdapter adapter;

	private String desc;

	private Patient patient;

	String select_date;

	public final static String TYPE = "type";
	

	public EditRemindCase() {
		SDF.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. onInitData needs the views found in onInitView, and onSetEvent's
		// listeners use the calendar that onInitData prepares.
		onInitView(savedInstanceState);
		onInitData();
		onSetEvent();
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_edit_medical_remind);
		text_start_time = (TextView) findViewById(R.id.text_start_time);
		text_start_name = (TextView) findViewById(R.id.text_start_name);
		text_lcation = (TextView) findViewById(R.id.text_lcation);
		text_chair = (TextView) findViewById(R.id.text_chair);
		text_beizhu = (TextView) findViewById(R.id.text_beizhu);

		text_assist = (TextView) this.findViewById(R.id.text_assist);
		text_material = (TextView) this.findViewById(R.id.text_material);
		text_teeth = (TextView) this.findViewById(R.id.text_teeth);
		text_doctor_name = (TextView) this.findViewById(R.id.text_doctor_name);
		text_reserve_type = (TextView) this
				.findViewById(R.id.text_reserve_type);
		linear_duration = (LinearLayout) this
				.findViewById(R.id.linear_duration);
		text_duration = (TextView) this.findViewById(R.id.text_duration);
		imagebtn_delete_start = (ImageButton) this
				.findViewById(R.id.imagebtn_delete_start);
		img_wechat = (ImageView) this.findViewById(R.id.img_wechat);

		img_sms = (ImageView) this.findViewById(R.id.img_sms);

		linear_for_clinic = (LinearLayout) this
				.findViewById(R.id.linear_for_clinic);
		linear_assist = (LinearLayout) this.findViewById(R.id.linear_assist);
		linear_material = (LinearLayout) this
				.findViewById(R.id.linear_material);
		linear_patient = (LinearLayout) this.findViewById(R.id.linear_patient);
		linear_tooth = (LinearLayout) this.findViewById(R.id.linear_tooth);
		linear_time = (LinearLayout) this.findViewById(R.id.linear_time);
		linear_doctor = (LinearLayout) this.findViewById(R.id.linear_doctor);

		dg = new TeethSelectDialog(mContext);
	}

	

	

	String Request;

	@Override
	protected void onResume() {
		super.onResume();

	}

	// 选择诊疗时长

	public static double[] business_time = { 0.5, 1, 1.5, 2 };

	public static String[] business_time_str = { "30分钟", "1小时", "90分钟", "2小时" };

	

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onInitData() {
		getTitleBar().setTitleText("编辑预约");
		getTitleBar().setLeftBack();
		getTitleBar().setRightDrawable(R.drawable.btn_complet);


		// Edits go to the copy while old_calendar stays unchanged. Both are passed on, so the
		// operations can compare the old and new appointment and locate the original row by its
		// ckeyid.
		old_calendar = (Calendar) getIntent().getSerializableExtra("calendar");
		calendar = new Calendar(old_calendar);

		patient = (Patient) getIntent().getSerializableExtra("patient");
		// finish() does not stop onCreate, so after this return onSetEvent still runs and
		// registers its listeners.
		if (calendar == null || patient == null) {
			finish();
			return;
		}
		doc = new Doctor();
		doc.setDoctor_id(calendar.therapy_doctor_id);
		doc.setDoctor_name(calendar.therapy_doctor_name);

		startTime = calendar.reserve_time;
		text_start_time.setText(startTime);
		text_doctor_name.setText(doc.doctor_name);
		startName = patient.patient_name;
		text_start_name.setText(startName);
		startTime = select_date;
		duration = calendar.duration;
		// Hours are shown as hours and minutes. For example, a duration of 1.5 gives temp 90;
		// (int) 90 / 60 is 1 and 90 % 60 is 30, so the text reads "1时30分".
		double temp = (calendar.duration) * 60;
		text_duration.setText(((int) temp / 60) + "时"

		+ (int) (temp % 60) + "分");
		text_lcation.setText(calendar.medical_place);

		text_reserve_type.setText(calendar.reserve_type);
		text_beizhu.setText(calendar.remarke);
		text_teeth.setText(calendar.tooth_position);

	}

	/**
	 * Opens PatientActivity without asking for a result, so nothing on this form changes on
	 * return.
	 */
	public void myon(View view) {
		Intent intent = new Intent();
		intent.setClass(this, PatientActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onSetEvent() {
		getTitleBar().setRightClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The edited copy and the original are both passed, with Action.add. The outcome
				// arrives at reminder_edit_handler.
				ReminderOperation ro = new ReminderOperation(reminder_edit_handler,ReminderOperation.Action.add,calendar,old_calendar);
				new Thread(ro).start();				
			}
		
		});
		
		linear_doctor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SelectDoctorActivity.class);

				// Request code 1 is matched by the doctor branch in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		linear_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent m_intent = new Intent();
				m_intent.setClass(mContext, NewReminderCalendar.class);
				// TYPEEDIT tells the picker it is editing. The reply comes back under request code
				// 0.
				m_intent.putExtra("type",
						NewReminderCalendar.TYPEEDIT);

				startActivityForResult(m_intent, 0);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {// 回调
		// A reply counts only when "return" is "true" and "selectdate" is present. Time and
		// duration are then copied into calendar and redrawn.
		case 0:
			if (data != null) {
				if (data.getStringExtra("return").contentEquals("true")) {
					if (data.getStringExtra("selectdate") != null) {
						calendar.reserve_time = data
								.getStringExtra("selectdate");
						// A reply without "duration" sets the length to 0, shown as "0时0分".
						calendar.duration = data.getDoubleExtra("duration", 0);
						text_start_time.setText(data
								.getStringExtra("selectdate"));
						double temp = ((data.getDoubleExtra("duration", 0)) * 60);
						text_duration.setText(((int) temp / 60) + "时"

						+ (int) (temp % 60) + "分");
					}

				}
			}
			break;
		case 1:// 医生选择回调
			if (data != null) {
				if (data.getStringExtra("return").contentEquals("true")) {
					DoctorInfo doctor = (DoctorInfo) data
							.getSerializableExtra("doctorInfo");
					// Only the copy's doctor id and name change. old_calendar keeps the previous
					// doctor.
					calendar.therapy_doctor_id = doctor.doctor_id;
					calendar.therapy_doctor_name = doctor.doctor_name;
					text_doctor_name.setText(doctor.doctor_name);
				}
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler reminder_edit_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// On success the original row, looked up by ckeyid, gets reserve_status 1 and
			// is_sync 2 (edited, for the next sync) before the change message is sent.
			if (msg.what == -1) {
				// On success the original row, looked up by ckeyid, gets reserve_status 1 and
				// is_sync 2 before the change message is sent.
				ContentValues cv = new ContentValues();
				cv.put("reserve_status", 1);
				cv.put("is_sync", 2);

				DD.update(
						Calendar.class,
						cv,
						"ckeyid = ?",
						new String[] { old_calendar.ckeyid + ""});

				ReminderMsg msgrun = new ReminderMsg(reminder_msg_handler,
						ReminderMsg.Action.修改预约, calendar, old_calendar);
				new Thread(msgrun).start();
			}
			// The reply text is shown for every outcome. Duration 0 is Toast.LENGTH_SHORT, and
			// msg.obj must not be null.
			Toast.makeText(mContext, msg.obj.toString(), 0).show();
		}
	};

	@SuppressLint("HandlerLeak")
	Handler reminder_msg_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only -1 saves the copy and closes with RESULT_OK, returning "return" = "true" and
			// the edited calendar. Any other reply leaves the screen open for another try.
			if (msg.what == -1) {
				DD.saveSingle(calendar);
				Intent intent = new Intent();
				intent.putExtra("return", "true");
				intent.putExtra("calendar", calendar);
				setResult(RESULT_OK, intent);
				finish();
			}
		};
	};

	@SuppressLint("HandlerLeak")
	Handler result_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Toast.makeText(EditRemindCase.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
		};
	};

}
