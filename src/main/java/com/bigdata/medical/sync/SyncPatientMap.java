/*
 * Pulls referral mappings between patients and introducers from the server; nothing is pushed.
 * initialPostData still loads introducer rows needing sync into DataList, but PostData returns
 * false for each one without sending a request. GetData passes each returned mapping to
 * SyncPatientMapData and, unlike the table pulls, sets no is_sync value.
 */
package com.bigdata.medical.sync;

import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncPatientMap extends BaseSync {

	public SyncPatientMap() {
		// 同步名称
		title = "转诊信息";
		// 表名
		table = "doctorinfo";
	}

	@Override
	void initialPostData() {
		// 读取需要同步的数据
		DataList = Laoye.getNeedSync(Introducer.class);
	}

	@Override
	boolean PostData(String table, Object obj) {
		// POST时无需进行数据处理
		return false;
	}

	@Override
	boolean GetData(String table) {
		try {
			String result = "";
			// This request takes no table name, so the table argument is not used in this method.
			result = HttpRequest.SyncPatientMap();
			JSONObject jsonObject = new JSONObject(result);
			String Code = jsonObject.getString("Code");
			// Any code other than "200" falls through to the false return.
			if (Code.equals("200")) {
				List<Patient_Introducer_Map> mList = new Gson().fromJson(jsonObject
						.getString("Result").toString(),
						new TypeToken<List<Patient_Introducer_Map>>() {
						}.getType());
				// A null or empty result counts as a failed pull.
				if (mList != null && mList.size() > 0) {
					m_pDialog.setMax(mList.size());
					m_pDialog.setProgress(0);
					int mCount = 1;
					for (int i = 0; i < mList.size(); i++) {
						// 处理每条数据
						SyncPatientMapData(mList.get(i));
						// Progress goes from 1 up to the number of mappings, against a max equal
						// to that number.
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
