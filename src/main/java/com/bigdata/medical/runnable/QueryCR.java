/*
 * Downloads an image code from the server, saves it to a local file and records the file path. run
 * calls queryCode and, when Code is "200", turns the Message field into a Bitmap with
 * PhotoUtils.getCrImage. It writes the Bitmap to a .jpg named by Utils.CreateCKeyId, stores the
 * path with updatCrCode, and posts what 3. A non-200 code posts what 0.
 */
package com.bigdata.medical.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.PhotoUtils;
import com.bigdata.medical.utils.SharePreferencesOperator;
import com.bigdata.medical.utils.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCR implements Runnable {
	Handler result_handler;
	Context ctx;

	public QueryCR(Handler result_handler, Context ctx) {
		this.result_handler = result_handler;
		this.ctx = ctx;
	}

	@Override
	public void run() {
		// The request is made outside the try block; only the parsing and the file saving are
		// guarded.
		String res = HttpRequest.queryCode();
		if (res != null && !res.isEmpty()) {
			try {
				JSONObject rs = new JSONObject(res);
				if (rs.getString("Code").contentEquals("200")) {
					Bitmap bit = PhotoUtils.getCrImage(rs.get("Message")
							.toString());
					String filepath = PhotoUtils.getInstance()
							.doNetworkPhoto(ctx, bit,
									Utils.CreateCKeyId() + ".jpg");
					// Preferences keep the saved file path, not the Bitmap, so later readers load
					// the image from disk.
					SharePreferencesOperator.GetInstance().updatCrCode(ctx,
							filepath);
					result_handler.sendMessage(result_handler
							.obtainMessage(3));
				} else {
					result_handler.sendMessage(result_handler
							.obtainMessage(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
