/*
 * Shows a clinic's details. onInitData reads "clinic_id" and "signed" from the intent, adds a Sign
 * button to the title bar when signed is 0, and starts QueryClinicDetail on a background thread.
 * detial_handler parses the returned JSON into a Clinic with Gson, fills the text views and the
 * seat presenter, and builds a ViewPager of clinic images. The title-bar click opens
 * SubmitSignActivity, and a "true" result from it is passed back with result code 4 before this
 * screen closes.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.BillDetail;
import com.bigdata.medical.db.Clinic;
import com.bigdata.medical.db.ClinicImgInfo;
import com.bigdata.medical.runnable.QueryClinicDetail;
import com.bigdata.medical.widget.TextDrawable;
import com.bigdata.medical.widget.ViewSeatsPresenter;
import com.google.gson.Gson;

import in.srain.cube.image.CubeImageView;

import java.util.List;

public class ClinicDetailActivity extends BaseActivity{
	TextView text_business_hours;
	TextView text_clinic_phone;
	TextView text_seat_money;
	TextView text_clinic_summary;
	TextView text_clinic_location;
	TextDrawable btn_sign;
	ViewSeatsPresenter cp_seat_presenter;
	private ViewPager viewPager;
	private CubeImageView[] mImageViews;
	Clinic mclinic;
	BillDetail bill_detail;
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_clinic_detail);
		mTitleBar.setTitleText("诊所详情");
		mTitleBar.setLeftBack();
		text_business_hours=(TextView) findViewById(R.id.text_business_hours);		
        text_clinic_phone=(TextView) findViewById(R.id.text_clinic_phone);
        text_seat_money=(TextView) findViewById(R.id.text_seat_money);
        text_clinic_summary=(TextView) findViewById(R.id.text_clinic_summary);
        text_clinic_location=(TextView) findViewById(R.id.text_clinic_location);
        btn_sign=new TextDrawable(mContext);
        cp_seat_presenter=(ViewSeatsPresenter) findViewById(R.id.cp_seat_presenter);
        viewPager=(ViewPager)findViewById(R.id.img_viewPager);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onInitData() {
		// Both extras default to 0 when missing, so a screen opened without them queries id 0 and
		// shows the Sign button.
		long id=getIntent().getLongExtra("clinic_id", 0);
		int sign=getIntent().getIntExtra("signed", 0);
		if(sign==0)
		{
			btn_sign.setText("签约");
			btn_sign.setTextColor(Color.rgb(255,255,255));
			mTitleBar.setRightDrawable(btn_sign);
		}
		
		QueryClinicDetail getdetail=new QueryClinicDetail(detial_handler,id);
		new Thread(getdetail).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler  detial_handler=new Handler()
	{
		public void  handleMessage(android.os.Message msg) {
			
			// Only msg.what -1 counts as success, and in that case msg.obj must hold the clinic as
			// JSON text.
			if(msg.what==-1)
			{
				mclinic=new Gson().fromJson(msg.obj.toString(), Clinic.class);
				putData();                    
			}
			else
			{
				Toast.makeText(mContext, "获取数据失败", 1000).show();
			}
			
		};
	};
	private void putData()
	{
		mTitleBar.setTitleText(mclinic.getClinic_name());
		text_business_hours.setText(mclinic.getBusiness_hours());
		text_clinic_phone.setText(mclinic.getClinic_phone());
		text_clinic_summary.setText("专家:"+mclinic.ClinicSummary.getDoctor_count()+"名, 预约量:"+mclinic.ClinicSummary.appoint_count+"单");
		text_clinic_location.setText(mclinic.getClinic_location());
		cp_seat_presenter.setSeatData(mclinic.getSeats());
		loadImage(mclinic.getClinicInfo());
	}
	public static final int REQUEST_CODE_SIGN_CLINIC=6;
	@Override
	protected void onSetEvent() {	
		// The listener is set even when no Sign button was added, and it does nothing until the
		// clinic has loaded.
		mTitleBar.setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  if(mclinic==null) return;
				  Intent intent=new Intent();
				  intent.setClass(mContext,SubmitSignActivity.class );
			      intent.putExtra("clinic", mclinic);
			      startActivityForResult(intent,REQUEST_CODE_SIGN_CLINIC);
			}
		});
	}
	
	/**
	 * One CubeImageView is created for each image entry, each one starting its load through the
	 * shared App.imageLoader, and the pager is reset to its first page.
	 */
	private void loadImage(List<ClinicImgInfo> img_list){		
		
		mImageViews = new CubeImageView[img_list.size()];
		 for (int i = 0; i < mImageViews.length; i++) {
			 CubeImageView imageView = new CubeImageView(mContext);
			 mImageViews[i]=imageView;
			 mImageViews[i].loadImage(App.imageLoader,img_list.get(i).img_info);
		 }		
		 viewPager.setAdapter(new clinicImgAdapter());
         viewPager.setCurrentItem(0);	
	}
    public class clinicImgAdapter extends PagerAdapter {  
        @Override  
        public int getCount() { 
            // The count comes from the same list that sized mImageViews in loadImage, so every
            // position maps to an existing view.
            return mclinic.getClinicInfo().size();  
        }  

        @Override  
        public boolean isViewFromObject(View view, Object obj) {  
            return view == obj;  
        }  
        /**
         * Pages are never removed from the container, so every image view stays attached once it
         * has been added.
         */
        public void destroyItem(View container, int position, Object object) {  
        }  
        public Object instantiateItem(View container, int position) {  
         	// When a page is instantiated again, its view already has a parent and addView throws.
         	// The exception is swallowed and the attached view is returned as the page key, which
         	// isViewFromObject matches by identity.
         	try{                
      	        ((ViewPager) container).addView(mImageViews[position], 0);                 
         	}  
                 
            	catch(Exception ex){  
                      ex.fillInStackTrace();  
               }  
          return mImageViews[position];  
            }  
    
       }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A "true" return from the signing screen is passed unchanged to this screen's caller with
    	// result code 4.
    	if(requestCode==REQUEST_CODE_SIGN_CLINIC)
    	{
    		if(data!=null)
    			if(data.getStringExtra("return").contentEquals("true"))
    			{
    				 setResult(4,data);
					 finish();
    			}
    				
    	}
    }
}
