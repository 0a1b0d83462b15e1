/*
 * Pushes locally changed repair doctor rows to the server and pulls the server's full repair
 * doctor list into the local table. initialPostData loads the rows needing sync into DataList, and
 * PostData posts one of them per call, picking the request type from is_sync and, on a "200"
 * reply, marking the row synced or deleting it locally. GetData fetches all rows, forces each to
 * is_sync 1 and hands it to SyncServerData while advancing the progress dialog.
 */
package com.bigdata.medical.sync;

import android.content.ContentValues;

import com.bigdata.medical.db.RepairDoctor;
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

public class SyncRepairDoctor extends BaseSync {

	public SyncRepairDoctor() {
		// 同步名称
		title = "修复医生";
		// 表名
		table = "repairdoctor";
	}

	@Override
	void initialPostData() {
		// 读取需要同步的数据
		DataList = Laoye.getNeedSync(RepairDoctor.class);
	}

	@Override
	boolean PostData(String table, Object obj) {
		try {
			RepairDoctor temp = (RepairDoctor) obj;
			// Set before serializing, so the posted JSON carries this push's timestamp.
			temp.setSync_time(Utils.formatLongDateTime(new Date()));
			String result = "";
			String type = "add";
			// is_sync -1 sends "delete", 2 sends "edit", and any other value, such as 0, sends
			// "add".
			if (temp.is_sync == -1) {
				type = "delete";
			} else if (temp.is_sync == 2) {
				type = "edit";
			}
			// 请求后台
			result = HttpRequest.SyncPost(table, type,
					new Gson().toJson(temp, RepairDoctor.class));
			// 解析结果集合
			JSONObject jsonObject = new JSONObject(result);
			// A missing "Code" key or a non-JSON reply throws JSONException and ends at the false
			// return.
			String Code = jsonObject.getString("Code");
			// 更新同步状态
			if (Code.equals("200")) {
				// Kept rows are set to is_sync 1 by ckeyid; a -1 row is deleted only after the
				// server accepts it, so a failed delete leaves the row and its flag in place.
				if (temp.is_sync != -1) {
					ContentValues cv = new ContentValues();
					cv.put("is_sync", 1);
					DD.update(RepairDoctor.class, cv, "ckeyid=?",
							new String[] { temp.ckeyid + "" });
				} else {
					// 如果是删除状态 在同步成功的时候物理删除
					DD.delete(RepairDoctor.class,
							new SelectInfo().selection("ckeyid= ?").selectionArgs(
									new String[] { temp.ckeyid + "" }));
				}

				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on any code other than "200" or on a parse error; local data is not changed.
		return false;
	}

	@Override
	boolean GetData(String table) {
		try {
			String result = "";
			result = HttpRequest
					.SyncGet(table);
			JSONObject jsonObject = new JSONObject(result);
			String Code = jsonObject.getString("Code");
			if (Code.equals("200")) {
				List<RepairDoctor> mList = new Gson().fromJson(jsonObject
						.getString("Result").toString(),
						new TypeToken<List<RepairDoctor>>() {
						}.getType());
				// A null or empty list is reported as a failed pull.
				if (mList != null && mList.size() > 0) {
					m_pDialog.setMax(mList.size());
					m_pDialog.setProgress(0);
					int mCount = 1;
					for (int i = 0; i < mList.size(); i++) {
						// 处理每条数据
						// 本地一定是同步状态
						mList.get(i).is_sync = (long) 1;
						SyncServerData(mList.get(i), RepairDoctor.class,
								mList.get(i).ckeyid);
						// Progress counts from 1 up to the list size; for example, 3 doctors give
						// 1, 2, 3 against a max of 3.
						m_pDialog.setProgress(mCount++);
					}
					return true;
				} else {
					return false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

}
