/*
 * Pushes changed patient rows to the server and pulls the full patient list into the local table.
 * GetData stores each patient through SyncServerData and also builds SyncUtils.patient_id,
 * comma-joined groups of up to ten patient ckeyids, which SyncMedicalCase's GetData reads, so this
 * pull must run before the case pull. PostData sends one row from DataList per call, chooses add,
 * edit or delete from is_sync, and on a "200" reply marks the row synced or deletes it locally.
 */
package com.bigdata.medical.sync;

import android.content.ContentValues;

import com.bigdata.medical.db.Patient;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.SyncUtils;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncPatient extends BaseSync {

	public SyncPatient() {
		// 同步名称
		title = "患者";
		// 表名
		table = "patient";
	}

	@Override
	void initialPostData() {
		// 读取需要同步的数据
		DataList = Laoye.getNeedSync(Patient.class);
	}

	@Override
	boolean PostData(String table, Object obj) {
		try {
			Patient temp = (Patient) obj;
			temp.setSync_time(Utils.formatLongDateTime(new Date()));
			String result = "";
			String type = "add";
			// is_sync -1 sends "delete", 2 sends "edit", and anything else sends "add".
			if (temp.is_sync == -1) {
				type = "delete";
			} else if (temp.is_sync == 2) {
				type = "edit";
			}
			// 请求后台
			result = HttpRequest.SyncPost(table, type, new Gson().toJson(temp, Patient.class));
			// 解析结果集合
			JSONObject jsonObject = new JSONObject(result);
			String Code = jsonObject.getString("Code");
			// 更新同步状态
			if (Code.equals("200")) {
				if (temp.is_sync != -1) {
					ContentValues cv = new ContentValues();
					cv.put("is_sync", 1);
					// Unlike the other table syncs, the new sync_time set before posting is also
					// written to the local row, next to is_sync 1.
					cv.put("sync_time", temp.sync_time);
					DD.update(Patient.class, cv, "ckeyid=?", new String[] { temp.ckeyid + "" });
				} else {
					// 如果是删除状态 在同步成功的时候物理删除
					DD.delete(Patient.class,
							new SelectInfo().selection("ckeyid= ?").selectionArgs(new String[] { temp.ckeyid + "" }));
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on a non-"200" code or a JSON error; the stored patient is unchanged.
		return false;
	}

	@Override
	boolean GetData(String table) {
		try {
			String result = "";
			result = HttpRequest.SyncGet(table);
			JSONObject jsonObject = new JSONObject(result);
			String Code = jsonObject.getString("Code");
			if (Code.equals("200")) {
				List<Patient> mList = new Gson().fromJson(jsonObject.getString("Result").toString(),
						new TypeToken<List<Patient>>() {
						}.getType());
				// A null or empty list returns false, and no patient groups are added, so the case
				// pull that follows finds nothing to request.
				if (mList != null && mList.size() > 0) {
					m_pDialog.setMax(mList.size());
					m_pDialog.setProgress(0);
					int mCount = 1;
					// 每10个患者id拼成一组，供后续病历请求使用
					int count = 0;
					String temp = "";
					for (int i = 0; i < mList.size(); i++) {
						// 处理每条数据
						// 本地一定是同步状态
						mList.get(i).is_sync = (long) 1;
						SyncServerData(mList.get(i), Patient.class, mList.get(i).ckeyid);
						// Joins ids with commas and adds a group every ten patients; for example,
						// 23 patients give groups of 10, 10 and 3.
						if (temp.length() > 0) {
							temp = temp + ",";
						}
						temp = temp + mList.get(i).ckeyid;
						count++;
						if (count == 10) {
							// 十个丢进去
							SyncUtils.patient_id.add(temp);
							count = 0;
							temp = "";
						}
						m_pDialog.setProgress(mCount++);
					}
					// Adds the last partial group; without it the trailing ids (the 3 in the
					// example) would get no cases pulled.
					if (temp.length() > 0)
						SyncUtils.patient_id.add(temp);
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
