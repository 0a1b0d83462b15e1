/*
 * Shows the signed-in user's patients in a pull-to-refresh list, loaded from the local database a
 * page of 50 rows at a time and sortable by tapping header views. getData builds one SQL query
 * that pairs each patient with an introducer or doctor name and a summed expense count. It appends
 * the rows to the shared patients list and advances dragNum as the offset for the next page, while
 * filterData replaces the list with a single unpaged name search. onResume, the header clicks and
 * the search box all reset the list before reloading, and pulling from the end appends the next
 * page with the remembered sort. EventBus events delete a patient with its related records or open
 * the new-patient and contact screens, and the back key needs two presses within two seconds to
 * exit.
 */
package com.bigdata.medical.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.HAdapter;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.runnable.SyncClick;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.DeleteDialog;
import com.bigdata.medical.widget.PatientItem;
import com.bigdata.medical.widget.PopupUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltatix.mydb.in.DD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainPatientActivity extends BaseActivity {
	/**
	 * Rows bound to the adapter; every loader appends to or clears this same list, so the adapter
	 * must be notified after each change.
	 */
	private List<PatientActivity.CM> patients = new ArrayList<PatientActivity.CM>();
	private ImageView search;
	private HAdapter<PatientActivity.CM> adapter;
	private PullToRefreshListView listview;
	private List<PatientActivity.CM> mFilterPatientList = new ArrayList<PatientActivity.CM>();
	private Button searchBtn;
	EditText mFilterEdit;
	String mFilterName;
	PopupUtils pu = new PopupUtils();
	/**
	 * Offset for the next page: counts rows appended by getData since the last reset, so it is set
	 * back to 0 whenever patients is cleared for a fresh load.
	 */
	int dragNum = 0;
	/**
	 * Page size, used as the SQL LIMIT.
	 */
	int showNum = 50;
	/**
	 * Column and direction of the last sort, reused when a pull loads the next page or when the
	 * search box is emptied.
	 */
	sort_name sort_flag = sort_name.update_time;
	sort_status sort_status_flag = sort_status.desc;

	/**
	 * Click handler for header views; each sort case resets the offset and list, loads the first
	 * page through sortList, and turns pulling from the end back on in case a search had disabled
	 * it. Clearing the search box here fires afterTextChanged, which reloads the list.
	 */
	public void myon(View v) {
		switch (v.getId()) {
		case R.id.sanchu:
			mFilterEdit.setText("");
			break;
		case R.id.xinming:
			dragNum = 0;
			patients.clear();
			sortList(sort_name.patient_name);
			listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			adapter.notifyDataSetChanged();
			break;
		case R.id.zhuangtai:
			dragNum = 0;
			patients.clear();
			sortList(sort_name.patient_status);
			listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			adapter.notifyDataSetChanged();
			break;
		case R.id.jieshaoren:
			dragNum = 0;
			patients.clear();
			sortList(sort_name.introducer_id);
			listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			adapter.notifyDataSetChanged();
			break;
		case R.id.shuliang:
			dragNum = 0;
			patients.clear();
			sortList(sort_name.expense_num);
			listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	public void group(View v) {

		Intent i = new Intent(this, GroupActivity.class);
		startActivity(i);
	}

	/**
	 * Runs on the next looper pass, after onRefresh has already appended the next page, to redraw
	 * the list and end the pull animation.
	 */
	Handler refresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();

		}

	};
	 
	enum sort_name {
		update_time, patient_name, patient_status, introducer_id, expense_num
	}

	enum sort_status {
		asc, desc
	}

	/**
	 * Picking the same column again after an ascending sort gives descending; any other pick sorts
	 * ascending. Example: tapping patient_name three times gives asc, desc, asc. The enum name
	 * itself becomes the ORDER BY text passed to getData.
	 */
	private void sortList(sort_name SortName) {

		if (sort_flag.equals(SortName) && sort_status_flag.equals(sort_status.asc)) {
			getData(SortName.name(), sort_status.desc.name());
			sort_status_flag = sort_status.desc;
		} else {
			getData(SortName.name(), sort_status.asc.name());
			sort_status_flag = sort_status.asc;
		}
		sort_flag = SortName;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		// Unregistered only in onDestroy, so the onEvent handlers below keep receiving events
		// while the activity is paused.
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_patient_list);
		mTitleBar.setTitleText("患者列表");
		mTitleBar.setLeftDrawable(R.drawable.icon_sync);
		mTitleBar.setLeftClickListener(new SyncClick(this));
		findViews();

		// The adapter holds the patients list itself, so loaders change that list in place rather
		// than replacing it.
		adapter = new HAdapter<PatientActivity.CM>(this, patients, PatientItem.class);
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onInitData() {
		pu.init();
		pu.getButtonImport().setText("导入");
		pu.getButtonNew().setText("新建");
	}

	@Override
	public void onResume() {
		super.onResume();
		patients.clear();
		dragNum = 0;
		if (mFilterName != null && !mFilterName.equals("")) {
			filterData(mFilterName);
			listview.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			// Qualified with the a alias here; later pages reuse sort_flag.name(), the bare column
			// name.
			getData("a.[" + sort_name.update_time.name() + "]", sort_status.desc.name());
			sort_flag = sort_name.update_time;
			sort_status_flag = sort_status.desc;
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Snapshots the current rows into mFilterPatientList, clearing it first so repeated calls do
	 * not duplicate entries.
	 */
	private void update() {
		mFilterPatientList.clear();
		if (patients != null)
			mFilterPatientList.addAll(patients);
		if (mFilterName == null || !mFilterName.trim().toLowerCase().equals("")) {
		}
	}

	/**
	 * Replaces the list with every matching patient in one unpaged query, newest update first; a
	 * null or empty term drops the name condition and returns all rows. dragNum is left untouched,
	 * which is why callers disable pulling while a search is active.
	 */
	public void filterData(String str) {
		patients.clear();
		String select = ""; 
		String[] args = null;
		if (null != str && !str.equals("")) {
			// the search word is passed as a bound argument
			select = " and a.patient_name like ?";
			// Wrapped in % so the term matches anywhere in the name, e.g. "ab" matches "cabd".
			args = new String[] { "%" + str + "%" };
		}
		// Set a is the user's own patients plus those linked through patient_introducer_map with
		// the user as doctor or introducer; b gives each patient a name from an introducer
		// (matched on ckeyid or intr_id) or a doctor; missing expense rows sum as 0, and rows with
		// is_sync -1 are excluded.
		String sql = "select a.doctor_id, a.ckeyid,a.[patient_name],a.[patient_phone],a.[patient_status],a.[update_time],b.name,sum(ifnull(expense_num,0)) as expense_num from " +
				"(select * from patient where doctor_id='"+UserInfoCache.getInstance().getUser().getId()+"' " +
						"union select * from patient where ckeyid in " +
						"(select patient_id from patient_introducer_map where doctor_id='"
				+ UserInfoCache.getInstance().getUser().getId() 
				+ "' or intr_id='"+ UserInfoCache.getInstance().getUser().getId() +"')) a " +

				"left join (select i.intr_name as name,m.patient_id  from introducer i,patient_introducer_map m where m.[intr_id]=i.[ckeyid] "
				+ "and m.doctor_id='"+ UserInfoCache.getInstance().getUser().getId()
				+ "' "
				+ " union select i.intr_name as name,m.patient_id from introducer i,patient_introducer_map m where m.[intr_id]=i.[intr_id] "
				+ " and m.doctor_id='"+ UserInfoCache.getInstance().getUser().getId()
				+ "' "
			    + " union select d.doctor_name as name,m.patient_id from doctor d, patient_introducer_map m where m.[intr_id]=d.[doctor_id] "
				+ "and m.doctor_id='"+ UserInfoCache.getInstance().getUser().getId() 
				+ "' " + " ) b on a.ckeyid=b.patient_id " 
				+ "left join medical_expense e on a.[ckeyid]=e.patient_id"
				+ " where a.is_sync <> -1 " + select +" group by a.ckeyid,a.patient_name,a.patient_status,b.name order by a.[update_time] desc ";
		try {
			Cursor c = DD.rawQuery(sql, args);
			PatientActivity.CM cm;
			Patient p;
			while (c.moveToNext()) {
				p = DD.getEntityByCursor(c, Patient.class);
				// Null when the left join found no introducer or doctor for this patient.
				String itr_name = c.getString(c.getColumnIndex("name"));
				int nums = c.getInt(c.getColumnIndex("expense_num"));
				cm = new PatientActivity.CM(p,itr_name,nums);
				patients.add(cm);
			}
			c.close();
		} catch (Exception e) {
			Log.e("sss", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Appends one page: condition and sort form the ORDER BY, showNum the LIMIT and dragNum the
	 * OFFSET. Example: after two full pages dragNum is 100, so the next call reads rows 101 to
	 * 150. Callers wanting a fresh list clear patients and zero dragNum first.
	 */
	public void getData(String condition,String sort) {
		String sql = "select a.doctor_id, a.ckeyid,a.[patient_name],a.[patient_phone],a.[patient_status],a.[update_time],b.name,sum(ifnull(expense_num,0)) as expense_num from " +
				"(select * from patient where doctor_id='"+UserInfoCache.getInstance().getUser().getId()+"' " +
						"union select * from patient where ckeyid in " +
						"(select patient_id from patient_introducer_map where doctor_id='"
				+ UserInfoCache.getInstance().getUser().getId() 
				+ "' or intr_id='"+ UserInfoCache.getInstance().getUser().getId() +"')) a " +

				"left join (select i.intr_name as name,m.patient_id  from introducer i,patient_introducer_map m where m.[intr_id]=i.[ckeyid] "
				+ "and m.doctor_id='"+ UserInfoCache.getInstance().getUser().getId()
				+ "' "
				+ " union select i.intr_name as name,m.patient_id from introducer i,patient_introducer_map m where m.[intr_id]=i.[intr_id] "
				+ " and m.doctor_id='"+ UserInfoCache.getInstance().getUser().getId()
				+ "' "
			    + " union select d.doctor_name as name,m.patient_id from doctor d, patient_introducer_map m where m.[intr_id]=d.[doctor_id] "
				+ "and m.doctor_id='"+ UserInfoCache.getInstance().getUser().getId() 
				+ "' " + " ) b on a.ckeyid=b.patient_id " 
				+ "left join medical_expense e on a.[ckeyid]=e.patient_id"
				+ " where a.is_sync <> -1 group by a.ckeyid,a.patient_name,a.patient_status,b.name" +
						" order by " + condition+" "+sort +" limit "+showNum+" offset "+dragNum;
		// Remembered so a failure part way through rolls the list and offset back to their state
		// before this call, keeping the two in step.
		int startSize = patients.size();
		int startDrag = dragNum;
		try {
			Cursor c = DD.rawQuery(sql, null);
			PatientActivity.CM cm;
			Patient p;
			while (c.moveToNext()) {
				p = DD.getEntityByCursor(c, Patient.class);
				String itr_name = c.getString(c.getColumnIndex("name"));
				int nums = c.getInt(c.getColumnIndex("expense_num"));
				cm = new PatientActivity.CM(p,itr_name,nums);
				patients.add(cm);
				// Advances once per row read, so a short last page moves the offset only by the
				// rows that arrived.
				dragNum++;
			}
			c.close();
		} catch (Exception e) {
			patients.subList(startSize, patients.size()).clear();
			dragNum = startDrag;
			Log.e("sss", String.valueOf(e.getMessage()));
		}
	}

	@Override
	protected void onSetEvent() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted by one against the patients list, the same shift the
				// long-click handler uses.
				PatientDetailActivity.open(mContext, patients.get(position - 1).p.ckeyid);
			}
		});
		getTitleBar().setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "正在加载";
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getData(sort_flag.name(),sort_status_flag.name());
				refresh.sendMessage(refresh.obtainMessage());
				
			}
			
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Passes the CM wrapper; the OK-press handler below acts only on CM instances.
				new DeleteDialog(mContext, "提示", "是否删除该患者？", 0, patients.get(position - 1)).show();

				return true;
			}
		});

		mFilterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the query: a non-empty term shows unpaged search results with
				// pulling disabled, and an emptied box restores the paged list from offset 0 with
				// the last sort.
				mFilterName = s.toString();
				if (mFilterName != null && !mFilterName.equals("")) {
					filterData(mFilterName);
					listview.setMode(PullToRefreshBase.Mode.DISABLED);
				}else {
					dragNum = 0;
					patients.clear();
					getData(sort_flag.name(),sort_status_flag.name());
					listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				adapter.notifyDataSetChanged();

			}
		});

	}

	private void findViews() {
		search = (ImageView) findViewById(R.id.search);
		searchBtn = (Button) findViewById(R.id.search_btn);
		listview = (PullToRefreshListView) findViewById(R.id.introducer_info_list_view);
		mFilterEdit = (EditText) findViewById(R.id.search_edit);
		searchBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@SuppressWarnings("unused")
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof PatientActivity.CM) {
			Patient patient = ((PatientActivity.CM) event.obj).p;
			Laoye.FrontDelete(Patient.class, patient.ckeyid);
			Laoye.FrontDelete(CT.class,CT.C_PAT_ID + " = ?", patient.ckeyid);
			Laoye.FrontDelete(MedicalCase.class,MedicalCase.C_PAT_ID + " = ?", patient.ckeyid);
			Laoye.FrontDelete(MedicalRecord.class, "patient_id = ?", patient.ckeyid);
			Laoye.FrontDelete(MedicalExpense.class,MedicalExpense.C_PAT_ID + " = ?", patient.ckeyid);
			Laoye.FrontDelete(Calendar.class,Calendar.C_PAT_ID + " = ?", patient.ckeyid);
			if (patients.remove(event.obj) && dragNum > 0)
				dragNum--;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Flag 9 opens the new-patient screen and flag 25 the contact picker, tagged as coming from
	 * the patient list; other flags are ignored.
	 */
	public void onEvent(PopupUtils.SelectPatientEvent event) { 
		if (event.flag == 9) {
			openActivity(NewPatientActivity.class);
		} else if (event.flag == 25) {
			Intent it = new Intent(mContext, SelectContact.class);
			it.putExtra("parent", "patient");
			startActivity(it);
		}

	}

    /**
     * True during the two seconds after the first back press.
     */
    boolean isExit=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			exit();
			flag=false;
		}
		else
		{
			flag=super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}

	/**
	 * Clears isExit when exit's delayed message arrives, closing the window for a second back
	 * press.
	 */
	Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit=false;
		}
	};
		
		/**
		 * The first press shows a toast and schedules the reset in 2000 ms; a second press before
		 * then ends the process with System.exit(0).
		 */
		public void exit() {
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				System.exit(0);
			}
		}
}
