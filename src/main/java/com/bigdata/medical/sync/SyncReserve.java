/*
 * Keeps appointment (Calendar) records in step between the local database and the server, as a
 * BaseSync subclass that sets its title and the table name reserverecord. initialPostData loads
 * the rows flagged for sync into DataList. PostData uploads one row, picking the action from its
 * is_sync flag, and then updates or deletes the local row. GetData downloads the server list and
 * passes each item to SyncServerData while advancing m_pDialog.
 */
package com.bigdata.medical.sync;

import android.content.ContentValues;

import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncReserve extends BaseSync {
	public SyncReserve() {
		this.title = "预约";
		this.table = "reserverecord";
	}

	@Override
	void initialPostData() {
		DataList = Laoye.getNeedSync(Calendar.class);
	}

	@Override
	boolean PostData(String table, Object obj) {
		try {
			Calendar temp = (Calendar) obj;
			temp.setSync_time(Utils.formatLongDateTime(new Date()));
			String action = "";
			// is_sync holds the pending change: -1 is sent as delete, 2 as edit, and any other
			// value as add.
			switch ((int) temp.is_sync) {
			case -1:
				action = "delete";
				break;
			case 2:
				action = "edit";
				break;
			default:
				action = "add";
				break;
			}
			String res = HttpRequest.SyncPost(table, action, new Gson()
					.toJson(temp, Calendar.class));
			JSONObject json = new JSONObject(res);
			// Only a Code of "200" counts as success; any other code, or a JSONException, returns
			// false and leaves the local is_sync unchanged.
			if (json.getString("Code").equals("200")) {
				// After a confirmed delete the local row is removed; after add or edit it is
				// marked synced with is_sync set to 1.
				if(temp.is_sync != -1){
					ContentValues cv = new ContentValues();
					cv.put("is_sync", 1);
					DD.update(Calendar.class, cv, "ckeyid=?",
							new String[] { temp.ckeyid + "" });
				}else{
					DD.delete(Calendar.class,
							new SelectInfo().selection("ckeyid= ?").selectionArgs(
									new String[] { temp.ckeyid + "" }));
				}
				
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	boolean GetData(String table) {
		try {
			String res = HttpRequest.SyncGet(table);
			JSONObject json = new JSONObject(res);
			if (json.getString("Code").equals("200")) {
				List<Calendar> mList = new Gson().fromJson(json.getString("Result")
						.toString(), new TypeToken<List<Calendar>>() {
				}.getType());
				// A null or empty Result list returns false even though the request itself
				// succeeded.
				if (mList != null && mList.size() > 0) {
					int mCount = 1;
					m_pDialog.setMax(mList.size());
					m_pDialog.setProgress(0);
					for (int i = 0; i < mList.size(); i++) {
						// Downloaded rows get the synced value 1 before they are stored, so they
						// do not carry a pending flag.
						mList.get(i).is_sync = 1;
						SyncServerData(mList.get(i), Calendar.class, mList.get(i).ckeyid);
						m_pDialog.setProgress(mCount++);
					}
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

}
