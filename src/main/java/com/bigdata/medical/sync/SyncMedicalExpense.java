/*
 * Pushes changed medical expense rows and pulls the expenses that belong to the cases fetched
 * earlier. GetData walks SyncUtils.case_id, the groups of up to ten case ids built by
 * SyncMedicalCase, so the case pull must run first or it returns false at once. Each group is
 * fetched with SyncGetMedicalDetail, and each returned row is forced to is_sync 1 and stored
 * through SyncServerData; a failure on one row does not stop the rest. PostData sends one local
 * row per call and settles its local state from the reply code.
 */
package com.bigdata.medical.sync;

import android.content.ContentValues;

import com.bigdata.medical.db.MedicalExpense;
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

public class SyncMedicalExpense extends BaseSync {

	public SyncMedicalExpense() {
		// 同步名称
		title = "病历耗材";
		// 表名
		table = "medicalexpense";
	}

	@Override
	void initialPostData() {
		// 读取需要同步的数据
		DataList = Laoye.getNeedSync(MedicalExpense.class);
	}

	@Override
	boolean PostData(String table, Object obj) {
		try {
			MedicalExpense temp = (MedicalExpense) obj;
			temp.setSync_time(Utils.formatLongDateTime(new Date()));
			String result = "";
			String type = "add";
			// is_sync -1 becomes "delete", 2 becomes "edit", and other values become "add".
			if (temp.is_sync == -1) {
				type = "delete";
			} else if (temp.is_sync == 2) {
				type = "edit";
			}
			// 请求后台
			result = HttpRequest.SyncPost(table, type,
					new Gson().toJson(temp, MedicalExpense.class));
			// 解析结果集合
			JSONObject jsonObject = new JSONObject(result);
			// A reply without "Code", or one that isn't JSON, throws JSONException and ends at the
			// false return.
			String Code = jsonObject.getString("Code");
			// 更新同步状态
			if (Code.equals("200")) {
				// After a "200", rows flagged -1 are removed from the local table and all others
				// are set to is_sync 1, matched by ckeyid.
				if (temp.is_sync != -1) {
					ContentValues cv = new ContentValues();
					cv.put("is_sync", 1);
					DD.update(MedicalExpense.class, cv, "ckeyid=?",
							new String[] { temp.ckeyid + "" });
				} else {
					// 如果是删除状态 在同步成功的时候物理删除
					DD.delete(MedicalExpense.class,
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
			if (SyncUtils.case_id.size() == 0) {
				return false;
			} else {
				// 至少有一批数据被处理时才算成功
				boolean hasData = false;
				// Groups are requested in the order case_id holds them; a non-"200" or empty reply
				// moves on to the next group.
				for (int i = 0; i < SyncUtils.case_id.size(); i++) {
					String result = "";
					result = HttpRequest.SyncGetMedicalDetail(table,
							SyncUtils.case_id.get(i));
					JSONObject jsonObject = new JSONObject(result);
					String Code = jsonObject.getString("Code");
					if (Code.equals("200")) {
						List<MedicalExpense> mList = new Gson().fromJson(
								jsonObject.getString("Result").toString(),
								new TypeToken<List<MedicalExpense>>() {
								}.getType());
						if (mList != null && mList.size() > 0) {
							// Max and progress restart for every group, so the bar tracks one
							// group's rows at a time.
							m_pDialog.setMax(mList.size());
							m_pDialog.setProgress(0);
							int mCount = 1;
							for (int j = 0; j < mList.size(); j++) {
								// 处理每条数据
								// 本地一定是同步状态
								mList.get(j).is_sync = (long) 1;
								// Any exception from storing one row is caught here, so a single
								// bad row does not end the group or the pull; the loop moves on to
								// the next row.
								try {
									SyncServerData(mList.get(j),
											MedicalExpense.class, mList.get(j).ckeyid);
								} catch (Exception e){
									e.fillInStackTrace();
								}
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
				// True once any group returned rows; a pull where every group failed or came back
				// empty gives false.
				return hasData;
			}
		} catch (JSONException e) {
			// A malformed reply in any group ends the whole pull with false, even after earlier
			// groups were stored.
			e.printStackTrace();
			return false;
		}
	}

}
