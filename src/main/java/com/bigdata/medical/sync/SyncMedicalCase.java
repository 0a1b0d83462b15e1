/*
 * Pushes changed medical case rows to the server and pulls the cases for patients fetched earlier.
 * GetData reads SyncUtils.patient_id, the comma-joined patient id groups that SyncPatient's
 * GetData fills, so the patient pull must run first; with no groups it returns false without any
 * request. For each group it requests the cases, stores each one through SyncServerData and
 * collects their ckeyids into SyncUtils.case_id in groups of ten, which the expense and record
 * pulls then read. PostData uses the same add/edit/delete mapping and local update as the other
 * table syncs.
 */
package com.bigdata.medical.sync;

import android.content.ContentValues;

import com.bigdata.medical.db.MedicalCase;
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

public class SyncMedicalCase extends BaseSync {

	public SyncMedicalCase() {
		// 同步名称
		title = "病历";
		// 表名
		table = "medicalcase";
	}

	@Override
	void initialPostData() {
		// 读取需要同步的数据
		DataList = Laoye.getNeedSync(MedicalCase.class);
	}

	@Override
	boolean PostData(String table, Object obj) {
		try {
			MedicalCase temp = (MedicalCase) obj;
			temp.setSync_time(Utils.formatLongDateTime(new Date()));
			String result = "";
			String type = "add";
			// -1 marks a pending delete and 2 a pending edit; any other value is posted as an add.
			if (temp.is_sync == -1) {
				type = "delete";
			} else if (temp.is_sync == 2) {
				type = "edit";
			}
			// 请求后台
			result = HttpRequest.SyncPost(table, type,
					new Gson().toJson(temp, MedicalCase.class));
			// 解析结果集合
			JSONObject jsonObject = new JSONObject(result);
			String Code = jsonObject.getString("Code");
			// 更新同步状态
			if (Code.equals("200")) {
				// On "200" a kept row is set to is_sync 1; a row flagged -1 is physically deleted,
				// so it disappears locally only once the server has accepted the delete.
				if (temp.is_sync != -1) {
					ContentValues cv = new ContentValues();
					cv.put("is_sync", 1);
					DD.update(MedicalCase.class, cv, "ckeyid=?",
							new String[] { temp.ckeyid + "" });
				} else {
					// 如果是删除状态 在同步成功的时候物理删除
					DD.delete(MedicalCase.class,
							new SelectInfo().selection("ckeyid= ?").selectionArgs(
									new String[] { temp.ckeyid + "" }));
				}

				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A non-"200" code and a JSON error both return false with the local row untouched.
		return false;
	}

	@Override
	boolean GetData(String table) {
		try {
			if (SyncUtils.patient_id.size() == 0) {
				return false;
			} else {
				// 至少有一批数据被处理时才算成功
				boolean hasData = false;
				// One request per patient group; a group whose reply is not "200" or holds no
				// cases is skipped without stopping the loop.
				for (int i = 0; i < SyncUtils.patient_id.size(); i++) {
					String result = "";
					result = HttpRequest.SyncGetMedicalCase(table,
							SyncUtils.patient_id.get(i));
					JSONObject jsonObject = new JSONObject(result);
					String Code = jsonObject.getString("Code");
					if (Code.equals("200")) {
						List<MedicalCase> mList = new Gson().fromJson(
								jsonObject.getString("Result").toString(),
								new TypeToken<List<MedicalCase>>() {
								}.getType());
						if (mList != null && mList.size() > 0) {
							// The dialog's max is reset for each patient group, so the bar shows
							// progress within the current group only.
							m_pDialog.setMax(mList.size());
							m_pDialog.setProgress(0);
							int mCount = 1;
							int mCount1 = 0;
							String mCase = "";
							for (int j = 0; j < mList.size(); j++) {
								// 处理每条数据
								// 本地一定是同步状态
								mList.get(j).is_sync = (long) 1;
								SyncServerData(mList.get(j), MedicalCase.class,
										mList.get(j).ckeyid);
								// 每10个病历id拼成一组
								if (mCase.length() > 0) {
									mCase = mCase + ",";
								}
								mCase = mCase + mList.get(j).ckeyid;
								mCount1++;
								if (mCount1 == 10) {
									SyncUtils.case_id.add(mCase);
									mCount1 = 0;
									mCase = "";
								}
								m_pDialog.setProgress(mCount++);
							}
							// Flushes the last partial group; without it the trailing ids (the 3
							// in the example) would never reach case_id.
							if (mCase.length() > 0) {
								SyncUtils.case_id.add(mCase);
							}
							hasData = true;
						} else {
							continue;
						}
					} else {
						continue;
					}
				}
				// True if at least one patient group returned cases, even when other groups
				// failed.
				return hasData;
			}
		} catch (JSONException e) {
			// A JSON error in any group abandons the remaining groups and returns false, even if
			// earlier groups already stored cases and added case ids.
			e.printStackTrace();
			return false;
		}
	}

}
