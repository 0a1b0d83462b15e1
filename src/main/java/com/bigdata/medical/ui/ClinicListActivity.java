/*
 * Shows the user's own clinics and lets them filter the list by name. Each load runs on a worker
 * thread (QueryClinic for the full list, SearchMyClinic for a name filter), and the result comes
 * back to handler as a JSON string. The handler decodes it with Gson into mClinicList, and the
 * adapter reads that list to draw rows. The title-bar button opens ClinicSearchActivity for a
 * result, and a returned "return" extra of "true" reloads the list. Tapping a row opens
 * ClinicDetailActivity with the clinic id and signed set to 1.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.runnable.QueryClinic;
import com.bigdata.medical.runnable.SearchMyClinic;
import com.bigdata.medical.widget.DefaultDialog;
import com.bigdata.medical.widget.TextDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

public class ClinicListActivity extends BaseActivity
{
	@Override
	protected void onInitView(Bundle arg0)
	{
		// Paired with the unregister in onDestroy; while registered, EventBus delivers
		// DialogOkPressEvent to onEvent.
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_clinic_list);
		mTitleBar.setTitleText("我的诊所");
		mTitleBar.setLeftBack();
		
		TextDrawable btn_find = new TextDrawable(mContext);
		btn_find.setText("找诊所");		
		btn_find.setTextColor(Color.rgb(255, 255, 255));
		mTitleBar.setRightDrawable(btn_find);
		

		mFilterEdit = (EditText) findViewById(R.id.search_edit);
		clear = (ImageView) findViewById(R.id.clear);
		mClinicListView = (ListView) findViewById(R.id.clinic_list_view);
		// The adapter reads mClinicList on every call rather than holding its own copy, so
		// replacing that field in handler is enough for notifyDataSetChanged to show the new rows.
		mClinicAdapter = new ClinicListAdapter();
		mClinicListView.setAdapter(mClinicAdapter);
	}

	/**
	 * Clearing the text here fires afterTextChanged with an empty string, which reloads the
	 * unfiltered list.
	 */
	public void myon(View view) 
	{  
		switch (view.getId()){
		case R.id.sanchu:
			mFilterEdit.setText("");
			break;
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onInitData() {
		// The query runs off the UI thread. Its reply is handled by handler, which was created
		// with the main thread's looper when the activity was constructed, so the list is touched
		// only on the UI thread.
		new Thread(new QueryClinic(handler)).start();
	} 

	@Override
	protected void onResume()
	{
		super.onResume();	
	}
	
	/**
	 * Reruns the unfiltered query; called after the search screen reports a pick.
	 */
	private void update() {
		new Thread(new QueryClinic(handler)).start();
	}

	@Override
	protected void onSetEvent() {
		mTitleBar.setRightClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ClinicListActivity.this, ClinicSearchActivity.class); 
				startActivityForResult(intent, REQUEST_CODE_CLINIC);
			}
		});
		
		mClinicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)	
			{	
				Intent it = new Intent();
				it.setClass(mContext, ClinicDetailActivity.class);	
					
				// position indexes mClinicList as currently shown, which may be filtered search
				// results rather than the full list.
				it.putExtra("clinic_id", mClinicList.get(position).clinic_id);
				it.putExtra("signed", 1);
				startActivity(it);			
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
				// A non-empty filter empties the list and redraws at once, so old rows vanish
				// while the search runs; each keystroke starts another thread. An empty filter
				// reloads everything without clearing, so the old rows stay until the reply
				// arrives.
				mFilterName = s.toString();
				if(mFilterName.length()>0){
					mClinicList.clear();
					mClinicAdapter.notifyDataSetChanged();
					new Thread(new SearchMyClinic(handler, mFilterName)).start();
				}
				else{
					new Thread(new QueryClinic(handler)).start();
				}
			}
		});
		clear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mFilterEdit.setText("");
			}
		});
	}

	
	/**
	 * Reacts only to dialogs whose payload is a Clinic; it calls onResume, which here just runs
	 * the base class.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if(event.obj instanceof Clinic){
			onResume();
		}
	}
	
	public final static int REQUEST_CODE_CLINIC = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ClinicSearchActivity puts "return" = "true" when the user picked a clinic; only that
		// value triggers a reload.
		if(REQUEST_CODE_CLINIC == requestCode && data!=null){
			String intetnRet = data.getStringExtra("return");
			if(intetnRet.contentEquals("true")){
				update();
			}
		}
	}

	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == -1 is taken as success, with obj holding a JSON array of Clinic; for example
			// "[]" yields an empty list and an empty screen. Any other code shows a failure toast
			// and keeps the current list.
			if(msg.what == -1){
				mClinicList =  (List<Clinic>) new Gson().fromJson(msg.obj.toString(), new TypeToken<List<Clinic>>() {}.getType());
				mClinicAdapter.notifyDataSetChanged();
			} else{
				Toast.makeText(mContext, "获取数据失败", 1000).show();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler result_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			// Reloads the full list, then shows the text carried in msg.obj.
			update();
			Toast.makeText(mContext, msg.obj.toString(), 0).show();
		}
	};
	class ClinicListAdapter extends BaseAdapter
	{
		public int getCount() 
		{
			// Row count comes straight from mClinicList; getItem and getItemId return fixed
			// values, so click code indexes mClinicList itself.
			return mClinicList.size();
		}
	
		public Object getItem(int position) 
		{
			return null;
		}
		
		public long getItemId(int position) 
		{
			return 0;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Holder pattern: child views are looked up once per inflated row and cached in the
			// tag, so recycled rows skip findViewById.
			if(null == convertView)
			{
				convertView = LayoutInflater.from(ClinicListActivity.this).inflate(R.layout.item_clinic_list, null);				
				ViewHolder h = new ViewHolder();
				h.name = (TextView) convertView.findViewById(R.id.clinic_name);
				h.location = (TextView) convertView.findViewById(R.id.clinic_location);
				h.status = (TextView) convertView.findViewById(R.id.clinic_status);
				h.imageView = (CubeImageView) convertView.findViewById(R.id.imageView1);
				
				convertView.setTag(h);
			}
			ViewHolder h = (ViewHolder) convertView.getTag();
			
			Clinic iInfo = mClinicList.get(position);
			h.name.setText(iInfo.clinic_name);	
			h.location.setText(iInfo.clinic_address);	
			
			// Image loading is skipped when clinic_image is null.
			if(iInfo.clinic_image !=null)h.imageView.loadImage(App.imageLoader, iInfo.clinic_image);			
			h.status.setText("");
			// A sign_status above 0 counts as signed (green label); 0 or negative counts as
			// unsigned (red label).
			if(iInfo.sign_status>0){
				h.status.setText("已签约");
				h.status.setTextColor(getBaseContext().getResources().getColorStateList(R.color.green));
			}
			else{
				h.status.setText("未签约");
				h.status.setTextColor(getBaseContext().getResources().getColorStateList(R.color.red));
			}
			// Stores the row's Clinic under a separate key, so the holder kept in the default tag
			// is not overwritten.
			convertView.setTag(R.id.tag_introducer, iInfo);
			
			return convertView;
		}		
	}
	
	class ViewHolder
	{
		public TextView name,location,status;
		public CubeImageView imageView;
	}
	
	ListView mClinicListView;
	ClinicListAdapter mClinicAdapter;
	EditText mFilterEdit;
	String mFilterName;
	List<Clinic> mClinicList = new ArrayList<Clinic>();
	ImageView clear;
}
