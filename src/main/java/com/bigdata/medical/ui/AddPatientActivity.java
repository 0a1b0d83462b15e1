/*
 * Shows the current doctor's QR code image, loaded from a file path cached in UserInfoCache, and
 * offers three actions: sharing that image with a link to the doctor's page, opening
 * NewPatientActivity, and opening SelectContact for an import. If no current doctor is cached, the
 * screen shows a prompt and closes once the prompt is confirmed. The static local helper is
 * separate from this flow and writes a bitmap to external storage as a JPEG.
 */
package com.bigdata.medical.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.PhotoUtils;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.FriendShareDialog;

import java.io.File;
import java.io.FileOutputStream;

public class AddPatientActivity extends BaseActivity {

    private LinearLayout lin_add_patient;
    private LinearLayout lin_import;
    private ImageView qrImgImageView;
   
	/**
	 * A single Intent is reused for every import click, so its target and its "parent" extra are
	 * set again on each click.
	 */
	Intent intent=new Intent();
	/**
	 * 获取分享好友和分享朋友圈的按钮
	 */
	private TextView text_share;
	AlertDialog.Builder builder;
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_add_patient);
		mTitleBar.setLeftBack();
		mTitleBar.setTitleText("添加患者");
		qrImgImageView=(ImageView) findViewById(R.id.iv_qr_image);
		lin_add_patient=(LinearLayout) findViewById(R.id.lin_add_patient);
		lin_import=(LinearLayout) findViewById(R.id.lin_import);
		text_share = (TextView) findViewById(R.id.text_share);
		
	}

	@Override
	protected void onInitData() {
		// The image is loaded only when both a current doctor and a non-empty path are cached;
		// otherwise the ImageView keeps what the layout gave it.
		if(UserInfoCache.getInstance().getCur_doc()!=null)
		{
			UserInfoCache.getInstance().getCur_doc();
			if(UserInfoCache.getInstance().getCr_path()!=null&&UserInfoCache.getInstance().getCr_path().length()>0)
			{
				qrImgImageView.setImageBitmap(PhotoUtils.getLoacalBitmap(UserInfoCache.getInstance().getCr_path()));
			}
			
		}
		else
		{
			new AlertDialog.Builder(mContext)
		    .setTitle("提示")
			  .setMessage("请同步数据或更新个人资料后打开")
			  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			  	
			  	// Confirming the prompt cancels it and finishes the activity, so the screen cannot
			  	// be used without a cached doctor.
			  	@Override
			  	public void onClick(DialogInterface dialog, int which) {
			  		dialog.cancel();
			  		finish();
			  		return;
			  	}
			  }).show();
		}	
        
	}

	@Override
	protected void onSetEvent() {
        text_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared bitmap is whatever the ImageView currently shows, so sharing relies
				// on onInitData having set one.
				Drawable draw=qrImgImageView.getDrawable();
				BitmapDrawable bd= (BitmapDrawable) draw;
				Bitmap   qr_bitmap=bd.getBitmap();
				 // The share link is HttpRequest.UPL_PATH plus a fixed page, with the logged-in
				 // user's id passed as doctor_id.
				 new FriendShareDialog(mContext, 
						 qr_bitmap, 
				 HttpRequest.UPL_PATH+"Weixin/view/Introduce/DoctorDetail.aspx?doctor_id="+ UserInfoCache.getInstance().getUser().getId(),
				 "Hi,我是xx医生，请关注我的种牙管家微信平台",
				 "关注后，您将通过种牙管家微信公众号获得预约通知和诊疗医嘱").show();
			}
		});
	}
	public void myon(View view){
		switch (view.getId()) {
	     case R.id.lin_add_patient:
			openActivity(NewPatientActivity.class);
		
		     break;
	     case R.id.lin_import:
			intent.setClass(mContext, SelectContact.class);
            intent.putExtra("parent","patient");
			startActivity(intent);
		     break;
	     default:
		     break;
	       }
		
	}
	 /**
	  * Returns the path of "<code>.jpg" in a fixed folder on external storage, creating the folder
	  * if it is absent, or returns null when storage is not mounted. The path is returned even
	  * when writing fails, because exceptions are only printed.
	  */
	 public static  String local(Bitmap bitmap, String code) {
	        String sdStatus = Environment.getExternalStorageState();
	        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  //检测sd是否可用
	        
	            return null;
	        }
	        FileOutputStream b = null;
	        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/xiexin/");  //新建文件夹存放二维码
	        if (!file.exists()) {
	            file.mkdirs();//创建文件夹
	        }
	        String fileName = Environment.getExternalStorageDirectory().getPath() + "/xiexin/" + code+".jpg";

	        try {
	            b = new FileOutputStream(fileName);
	            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b)) {//把数据写入文件
	                b.flush();
	                b.close();
	       
	            }
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return fileName;
	    }

	

}
