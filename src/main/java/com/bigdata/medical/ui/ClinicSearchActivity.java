/*
 * Searches clinics by keyword and city and hands the chosen clinic back to the screen that started
 * it. On start, a location client asks for a fix; the first callback fills in the city, runs a
 * SearchClinic query and stops the client. Choosing a city in CitySelectDialog or editing the
 * keyword also calls update, which sends the current keyword and city to SearchClinic. Replies
 * arrive at handler as JSON and replace mClinicList. A clinic counts as picked when a
 * DialogOkPressEvent carries a Clinic, or when the map or detail screen returns "return" = "true";
 * both paths set result code 2 and finish.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.runnable.SearchClinic;
import com.bigdata.medical.widget.CitySelectDialog;
import com.bigdata.medical.widget.DefaultDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

public class ClinicSearchActivity extends BaseActivity
{
	@Override
	protected void onInitView(Bundle arg0)
	{
		// Paired with the unregister in onDestroy so onEvent receives dialog confirmations.
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_clinic_search);
		
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(mListener);		
		LocationClientOption option = new LocationClientOption();
		// Addresses are requested so the callback's getCity is filled in. The 1000 ms scan span
		// asks for repeated fixes, but the listener stops the client on its first callback.
		option.setOpenGps(true);//打开gps
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");     //设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		mTitleBar.setTitleText("搜索诊所");	
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.icon_map);
		
		linear_city = (LinearLayout) findViewById(R.id.linear_city);
		text_city = (TextView) findViewById(R.id.text_city);
		mFilterEdit = (EditText) findViewById(R.id.search_edit);
		clear = (ImageView) findViewById(R.id.clear);
		mClinicListView = (ListView) findViewById(R.id.clinic_list_view);
		mClinicAdapter = new ClinicListAdapter();
		mClinicListView.setAdapter(mClinicAdapter);
	}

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
	} 

	@Override
	protected void onResume()
	{
		super.onResume();	
	}
	
	private void update() {
		// Starts a new thread on each call, so several searches can overlap; the reply that
		// reaches handler last decides what is shown.
		new Thread(new SearchClinic(handler, keyword,city)).start();
	}

	/**
	 * State shared by the text watcher, the city dialog and the location listener; both start
	 * empty until one of those sets them.
	 */
	String keyword="",city="";
	@Override
	protected void onSetEvent() {
		mTitleBar.setRightClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ClinicSearchActivity.this, CloudSearchActivity.class); 
				// The map screen's answer is handled in onActivityResult under
				// REQUEST_CODE_CLINIC_BY_MAP.
				startActivityForResult(intent, REQUEST_CODE_CLINIC_BY_MAP);
			}
		});
		
		linear_city.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				CitySelectDialog dg = new CitySelectDialog(mContext);
				dg.setViewOnClick(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// The dialog passes the tapped city view, and that view's text becomes the
						// city used for the next search.
						TextView tx = (TextView)v;
						city = (String) tx.getText();
						text_city.setText(city);
						update();
					}
				});
				dg.show();
			}
		});
		
		mClinicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent it = new Intent();
				it.setClass(mContext, ClinicDetailActivity.class);	
				it.putExtra("clinic_id", mClinicList.get(position).clinic_id);
				// signed = 0 tells the detail screen it was opened from search, whereas the clinic
				// list passes 1.
				it.putExtra("signed", 0);
				startActivityForResult(it,REQUEST_CODE_CLINIC_DETAIL);			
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
				// Any change, including clearing the box, empties the list and reruns the search
				// with the new keyword and the current city.
				keyword = s.toString();
							
				mClinicList.clear();
				mClinicAdapter.notifyDataSetChanged();
				update();
			}
		});
		clear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mFilterEdit.setText("");
			}
		});
	}

	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Same contract as the list screen: what == -1 means obj is a JSON array of Clinic,
			// and anything else shows a failure toast and keeps the old rows.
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
			update();
			Toast.makeText(mContext, msg.obj.toString(), 0).show();
		}
	};
	
	/**
	 * Builds the reply from the confirmed Clinic: the id narrowed to int, the name, and "return" =
	 * "true", which the calling screen checks before it reloads.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if(event.obj instanceof Clinic){
			Clinic item = (Clinic)event.obj;
			Intent intent = new Intent();
			intent.putExtra("clinic_id", (int)item.clinic_id);	
			intent.putExtra("clinic_name",item.clinic_name);
			intent.putExtra("return", "true");
			setResult(2, intent);
			finish();
		}
	}

	public final static int REQUEST_CODE_CLINIC_BY_MAP = 3;	
	public final static int REQUEST_CODE_CLINIC_DETAIL = 4;	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// When the map or detail screen reports a pick, its intent is passed up unchanged, so the
		// caller sees that screen's extras.
		if(REQUEST_CODE_CLINIC_BY_MAP == requestCode || REQUEST_CODE_CLINIC_DETAIL == requestCode){
			if(data!=null){
				String intetnRet = data.getStringExtra("return");
				if(intetnRet.contentEquals("true")){
					setResult(2, data);
					finish();
				}
			}
		}
	}
	
	public LocationListenner mListener = new LocationListenner();
	public class LocationListenner implements BDLocationListener 
	{
		/**
		 * Sets both the label and the city field from the fix, searches, then stops further
		 * updates.
		 */
		public void onReceiveLocation(BDLocation location) 
		{
			text_city.setText(location.getCity());	
			city = location.getCity();
			update();
			mLocClient.stop();
		}
	}
	LocationClient mLocClient;
	
	/**
	 * Unlike the list screen, this adapter reads clinic_location and clinic_img, and it hides the
	 * signing status.
	 */
	class ClinicListAdapter extends BaseAdapter
	{
		public int getCount() 
		{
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
			if(null == convertView)
			{
				convertView = LayoutInflater.from(ClinicSearchActivity.this).inflate(R.layout.item_clinic_list, null);				
				ViewHolder h = new ViewHolder();
				h.name = (TextView) convertView.findViewById(R.id.clinic_name);
				h.location = (TextView) convertView.findViewById(R.id.clinic_location);
				h.status = (TextView) convertView.findViewById(R.id.clinic_status);
				// Hidden when the row is inflated; recycled rows keep it hidden because nothing
				// here shows it again.
				h.status.setVisibility(View.GONE);		
				h.imageView = (CubeImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(h);
			}
			ViewHolder h = (ViewHolder) convertView.getTag();
			Clinic iInfo = mClinicList.get(position);
			h.name.setText(iInfo.clinic_name);	
			h.location.setText(iInfo.clinic_location);	
			
			if(iInfo.clinic_img !=null)h.imageView.loadImage(App.imageLoader, iInfo.clinic_img);			
			
			// Stores the row's Clinic under its own key, separate from the holder in the default
			// tag.
			convertView.setTag(R.id.tag_introducer, iInfo);
			
			return convertView;
		}		
	}
	
	class ViewHolder
	{
		public TextView name,location,status;
		public CubeImageView imageView;
	}
	
	LinearLayout linear_city;
	ImageView clear;
	EditText mFilterEdit;
	TextView text_city;
	
	List<Clinic> mClinicList = new ArrayList<Clinic>();
	ListView mClinicListView;
	ClinicListAdapter mClinicAdapter;
}
