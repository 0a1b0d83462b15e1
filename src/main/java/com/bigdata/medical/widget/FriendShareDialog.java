/*
 * Dialog offering three ways to share: two WXShare calls that differ in their first argument (0 or
 * 1) and an SMS compose screen. The full constructor stores the bitmap, link, title and text used
 * by every target. onCreate inflates the layout and routes clicks on all three rows to onClick,
 * which shares and then dismisses the dialog.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bigdata.medical.R;
import com.bigdata.medical.utils.WXShare;

public class FriendShareDialog extends BDG{

	Context mContext;
	private LinearLayout linear_wx;
	private LinearLayout linear_friend;
	private LinearLayout linear_sms;

	String url;
	String title;
	String content;
	Bitmap bitmap;
	
	
	public FriendShareDialog(Context context,Bitmap bitmap, String url,String title,String content) {
		super(context);
		this.bitmap=bitmap;
		mContext=context;
		this.url=url;
		this.title=title;
		this.content=content;
	}

	/**
	 * This constructor leaves bitmap, url, title and content unset, so shares from a dialog built
	 * this way pass null values.
	 */
	public FriendShareDialog(Context context) {
		super(context);
		mContext=context;

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);

		linear_wx = (LinearLayout)findViewById(R.id.linear_wx);
		linear_friend = (LinearLayout)findViewById(R.id.linear_friend);
		linear_sms = (LinearLayout)findViewById(R.id.linear_sms);

		linear_wx.setOnClickListener(this);
		linear_friend.setOnClickListener(this);
		linear_sms.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==linear_wx)//	微信好友
		{
			WXShare wx_core=new WXShare(mContext);
			wx_core.share2weixin(0, bitmap, url, title,content);
			this.dismiss();

		}
		else if(v==linear_friend)//微信朋友圈
		{
			WXShare wx_core=new WXShare(mContext);
			// The timeline share passes content as both title and description, whereas the friend
			// share above passes title first.
			wx_core.share2weixin(1, bitmap, url,content,content);
			this.dismiss();

		}
		else//手机短信
		{
			// Every view other than the two WXShare rows lands here. The "smsto:" URI carries no
			// recipient, and the body is content with url appended directly after it.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", content+url);
			mContext.startActivity(intent);
			this.dismiss();
		}
	}
}
