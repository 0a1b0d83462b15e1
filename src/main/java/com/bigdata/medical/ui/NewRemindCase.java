/*
 * Creates a schedule reminder, a Calendar record, for a patient passed in through the intent,
 * built from a reservation type picked from a fixed list, a comment and a start time. The start
 * time arrives as the "time" extra. It can be cleared with the delete button or re-picked in a
 * TimeDialog, whose choice comes back as an E.BackResultEvent tagged FLAG_SET_PLANT_TIME. Saving
 * stores the Calendar row and, unless the "request" extra is "mc", also writes the time into the
 * reserve-time column of the patient's first medical case. It then returns the time to the caller
 * as "return" with RESULT_OK. The activity listens on EventBus only between onResume and onStop.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.utils.E;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.TimeDialog;
import com.bigdata.medical.widget.horizontallistView.HorizontalListView;
import com.veltatix.mydb.in.DD;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 新增日程提醒
 * 
 */
@SuppressLint("SimpleDateFormat")
public class NewRemindCase extends BaseActivity {
	/**
	 * Spinner entries, and the selected string becomes the reminder's name.
	 */
	private static final String[] reserveTypes = {"定方案","种植","拆线","取模","戴牙","根充","扩根","洗牙","补牙","刮治","复查","开会","其他"};
	private Spinner text_reserve_type; // 预约类型
	private EditText text_comment;
	private TextView text_start_time; //开始时间
	private HorizontalListView hListCt;
	private ScrollView scroll_view;
	private CT addTemp;
	
	private Patient patient;
	//图像结果(相册)
	private static final int BACK_FLAG_ALBUM = 0x0900;
	private static final int FLAG_SET_PLANT_TIME = 0x0901;
	
	/**
	 * Intent extra that picks the mode, and only TYPE_NEW is handled.
	 */
	public static final String TYPE = "type";
	public static final int TYPE_NEW = 0x0911;
	public static final int TYPE_EDIT = 0x0912;
	private int mType = -1;
	String Request;
	/*
	 * 开始时间
	 */
	private String startTime; 
	private long frequency;
	private String desc;

	private SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm ");
	{
		// Instance initializer that pins the formatter to UTC+8, whatever the device's time zone
		// is.
		SDF.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	}

	/** The durations offered when booking a slot, the same as EditRemindCase's. */
	public static double[] business_time = EditRemindCase.business_time;
	public static String[] business_time_str = EditRemindCase.business_time_str;

	/**
	 * Intent extra key under which the caller passes the Serializable Patient.
	 */
	public static final String PAT = "p_a_t";
	public static final String M_C = "m_c";
	private String caseName;

	private ImageButton imagebtn_delete_start;
	ArrayAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onInitView(savedInstanceState);
		onInitData();
		onSetEvent();
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		this.setContentViewWithActionBar(R.layout.activity_new_medical_remind);
		hListCt = (HorizontalListView) this.findViewById(R.id.h_list_ct);
		text_start_time = (TextView) this.findViewById(R.id.text_start_time);
		text_comment = (EditText) this.findViewById(R.id.text_comment);
		text_reserve_type = (Spinner) this.findViewById(R.id.text_reserve_type);
		imagebtn_delete_start = (ImageButton) findViewById(R.id.imagebtn_delete_start);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the screen, and EventBus rejects a second registration
		// of the same subscriber, hence the check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onInitData() {
		
		Intent intent = this.getIntent();
		// A missing extra means TYPE_NEW, and any other value throws in the default branch.
		int type = intent.getIntExtra(TYPE, TYPE_NEW);
		Request = (String) intent.getStringExtra("request");
		this.mType = type;
		switch(type){
		case TYPE_NEW:
			// The reminder needs the patient's ckeyid, so a missing patient is fatal.
			patient = (Patient)intent.getSerializableExtra(PAT);
			if(null == patient)
				throw new RuntimeException("new case :the patient passed in is null");
			// The caller's preset time is shown as given, and it may be replaced or cleared before
			// saving.
			startTime = intent.getStringExtra("time");
		    text_start_time.setText(startTime);
			initNew(patient);
			break;
			default:
				throw new RuntimeException("no defiened type find"+type);
		}
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, reserveTypes);
		text_reserve_type.setAdapter(adapter);
	}
	
	private void initNew(Patient pt){
		this.getTitleBar().setTitleText("新建日程提醒");
		this.getTitleBar().setLeftBack();
		this.getTitleBar().setRightDrawable(R.drawable.btn_complet);
	}

	@Override
	protected void onSetEvent() {
		// Both views route to this activity's onClick, which tells them apart by identity.
		imagebtn_delete_start.setOnClickListener(this);
		text_start_time.setOnClickListener(this);
		this.getTitleBar().setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(mType){
				case TYPE_NEW:
				    saveMedicalCase("日程提醒",1);
					T.showToast("新建的日程提醒已保存",Toast.LENGTH_LONG);
					doFinish();
					break;
					default:
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == text_start_time) {
			// The dialog is tagged with FLAG_SET_PLANT_TIME so that onEventMainThread can
			// recognise its result among other BackResultEvents.
			new TimeDialog(this,FLAG_SET_PLANT_TIME).show();
		} else if(v == imagebtn_delete_start) {
			text_start_time.setText("");
			startTime = "";
		}
	}

	/**
	 * For FLAG_SET_PLANT_TIME the event object is a Date, which is formatted into startTime and
	 * shown. Other flags are only logged.
	 */
	public void onEventMainThread(E.BackResultEvent event) {
		Utils.onHandMsg(event.obj.toString());
		switch (event.flag) {
		case FLAG_SET_PLANT_TIME:
			startTime = Utils.formatLongDateTime((Date)event.obj);
			text_start_time.setText(startTime);
			break;
		default:
			break;
		}
	}

 
	/**
	 * Every error is logged and shown as a toast, and the stack trace is printed only for
	 * BACK_FLAG_ALBUM.
	 */
	public void onEventMainThread(E.ErrorEvent event) {
		Utils.onHandMsg(event.desc +" "+ event.e.toString());
		Toast.makeText(this, event.desc +" "+ event.e.toString(), Toast.LENGTH_LONG).show();
		switch (event.flag) {
		case BACK_FLAG_ALBUM:
			event.e.printStackTrace();
			break;
		}
	}
	
	private void saveMedicalCase(String caseName,int status){
				System.currentTimeMillis();
				// The reminder name is the selected reservation type, and an empty selection
				// aborts the save with a toast.
				String name = (String)text_reserve_type.getSelectedItem();//预约名称
		if(Utils.isEmpty(name)){
			T.showToast("提醒名称不能为空",Toast.LENGTH_LONG);
			return ;
		}
		desc  = text_comment.getText().toString();
		// The row records the patient key, the type name, the comment, today's date as the
		// creation date, the chosen start time, the user id and 0L.
		Calendar mc = new Calendar(patient.ckeyid, name, desc, Utils.formatLongDate(new Date()), startTime, UserInfoCache.getInstance().getUser().getId(), 0L);
		// Only a negative save result is treated as a failure.
		if(DD.saveSingle( mc)<0){
			T.showToast("保存预约提醒异常",Toast.LENGTH_LONG);
		}else{
			// When the caller is not "mc", the new time is also copied to the first medical case
			// Laoye returns for the patient. That case is updated both in memory and in the
			// database row that matches its ckeyid.
			if(!Request.equals("mc")){
				List<MedicalCase> caselist =Laoye.getAllMedicalCaseByPatient(patient);
				if(caselist!=null&&caselist.size()>0){
					MedicalCase ca = caselist.get(0);
					ca.setNext_reserve_time(startTime);
			ContentValues cv = new ContentValues();
			cv.put(MedicalCase.C_RESERVE_TIME, startTime);
			DD.update(MedicalCase.class, cv, "ckeyid=?", new String[]{ca.ckeyid+""});
				}
			}
			// The caller receives the stored reserve time under "return".
			Intent intent = new Intent();
			intent.putExtra("return",mc.reserve_time);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	


}
