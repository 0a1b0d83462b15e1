/*
 * Fills in an introducer's share link and sync time and posts it as JSON to the introducer add
 * action. Only after a 200 reply is it marked synced and stored locally, and the handler then gets
 * what -1. Any other Code gives what 0.
 */
package com.bigdata.medical.runnable;

import android.os.Handler;

import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;

import java.util.Date;

import org.json.JSONObject;

/**
 * 提交介绍人到服务器，成功后保存到本地
 */
public class CreateIntroducer implements Runnable {
	Introducer introducer;
	Handler result_handler;

	public CreateIntroducer(Introducer introducer, Handler result_handler) {
		this.introducer = introducer;
		this.result_handler = result_handler;
	}

	@Override
	public void run() {
		try {
			// The link is weiboURL plus the cached user's id and the introducer's ckeyid, e.g.
			// base?doctor_id=7&ckeyid=abc.
			introducer.setShort_url(HttpRequest.weiboURL
					+ "?doctor_id="
					+ UserInfoCache.getInstance().getUser().getId()
					+ "&ckeyid=" + introducer.ckeyid);
			introducer.setSync_time(Utils.formatLongDateTime(new Date()));

			String res = HttpRequest.SyncPost("introducer", "add", new Gson()
					.toJson(introducer, Introducer.class));
			JSONObject json = new JSONObject(res);
			if (json.getString("Code").equals("200")) {
				// The flag is set before the local save, so the stored copy records that the
				// server accepted it.
				introducer.setIs_sync(1l);

				new Laoye().savaIntroducer(introducer);
				result_handler.sendMessage(result_handler.obtainMessage(-1));

			} else {
				result_handler.sendMessage(result_handler.obtainMessage(0));
			}
		} catch (Exception e1) {
			// Exceptions are only printed, and no message is sent.
			e1.printStackTrace();
		}

	}
}
