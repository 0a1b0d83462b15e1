/*
 * Pushes changed medical record detail rows and pulls the records for the cases fetched earlier.
 * GetData depends on SyncUtils.case_id, filled in groups of up to ten case ids by
 * SyncMedicalCase's GetData, so that pull must run first; with no groups it returns false without
 * any request. Each group is sent to SyncGetMedicalDetail, and every returned record is set to
 * is_sync 1 and stored through SyncServerData. PostData posts one local row per call as add, edit
 * or delete and updates or removes it locally on a "200" reply.
 */
package com.bigdata.medical.sync;

import android.content.ContentValues;

import com.bigdata.medical.db.MedicalRecord;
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

public class SyncMedicalRecord extends BaseSync {

	public SyncMedicalRecord() {
		// 同步名称
		title = "病历详情";
		// 表名
		table = "medicalrecord";
	}

	@Override
	void initialPostData() {
		// 读取需要同步的数据
		DataList = Laoye.getNeedSync(MedicalRecord.class);
	}

	@Override
	boolean PostData(String table, Object obj) {
		try {
			MedicalRecord temp = (MedicalRecord) obj;
			temp.setSync_time(Utils.formatLongDateTime(new Date()));
			String result = "";
			String type = "add";
			// -1 maps to "delete" and 2 to "edit"; every other is_sync value is sent as "add".
			if (temp.is_sync == -1) {
				type = "delete";
			} else if (temp.is_sync == 2) {
				type = "edit";
			}
			// 请求后台
			result = HttpRequest.SyncPost(table, type,
					new Gson().toJson(temp, MedicalRecord.class));
			// 解析结果集合
			JSONObject jsonObject = new JSONObject(result);
			String Code = jsonObject.getString("Code");
			// 更新同步状态
			if (Code.equals("200")) {
				// Only a confirmed "200" changes local data: kept rows get is_sync 1, and rows
				// flagged -1 are physically removed by ckeyid.
				if (temp.is_sync != -1) {
					ContentValues cv = new ContentValues();
					cv.put("is_sync", 1);
					DD.update(MedicalRecord.class, cv, "ckeyid=?",
							new String[] { temp.ckeyid + "" });
				} else {
					// 如果是删除状态 在同步成功的时候物理删除
					DD.delete(MedicalRecord.class,
							new SelectInfo().selection("ckeyid= ?").selectionArgs(
									new String[] { temp.ckeyid + "" }));
				}

				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Non-"200" codes and JSON errors leave the row as it was and report false.
		return false;
	}

	@Override
	boolean GetData(String table) {
		try {
			if (SyncUtils.case_id.size() == 0) {
				return false;
			} else {
				// 至少有一批数据被处理时才算成功
				boolean hasData = false;
				// Each case id group is its own request; a group that fails or returns no records
				// is skipped and the loop continues.
				for (int i = 0; i < SyncUtils.case_id.size(); i++) {
					String result = "";
					result = HttpRequest.SyncGetMedicalDetail(table,
							SyncUtils.case_id.get(i));
					JSONObject jsonObject = new JSONObject(result);
					String Code = jsonObject.getString("Code");
					if (Code.equals("200")) {
						List<MedicalRecord> mList = new Gson().fromJson(
								jsonObject.getString("Result").toString(),
								new TypeToken<List<MedicalRecord>>() {
								}.getType());
						if (mList != null && mList.size() > 0) {
							// The bar is rescaled per group; for example, a group of 4 records
							// sets max 4 and steps through 1 to 4.
							m_pDialog.setMax(mList.size());
							m_pDialog.setProgress(0);
							int mCount = 1;
							for (int j = 0; j < mList.size(); j++) {
								// 处理每条数据
								// 本地一定是同步状态
								mList.get(j).is_sync = (long) 1;
								// Unlike the expense pull, an exception thrown here is not caught
								// inside the loop and ends the pull.
								SyncServerData(mList.get(j), MedicalRecord.class,
										mList.get(j).ckeyid);
								m_pDialog.setProgress(mCount++);
							}
							hasData = true;
						} else {
							continue;
						}
					} else {
						continue;
					}
				}
				// True when at least one group delivered records.
				return hasData;
			}
		} catch (JSONException e) {
			// A JSON error in any group stops the remaining groups and returns false, though
			// earlier groups' records are already stored.
			e.printStackTrace();
			return false;
		}
	}

}
