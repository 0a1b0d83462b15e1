/*
 * Accepts share requests for any scene, thumbnail, link, title and description, and answers each
 * with a short toast of a fixed message, shown through the context given to the constructor.
 */
package com.bigdata.medical.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

/**
 * Stands in for the WeChat share helper (the WeChat SDK is not served): scene 0 is a chat, 1 the
 * moments; nothing is sent, and it says so.
 */
public class WXShare {
	private Context context;

	public WXShare(Context context) {
		this.context = context;
	}

	public void share2weixin(int scene, Bitmap thumb, String url, String title, String description) {
		Toast.makeText(context, "微信分享不可用", Toast.LENGTH_SHORT).show();
	}
}
