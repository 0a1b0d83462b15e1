/*
 * Downloads the full doctor list and merges each entry through SyncDoctorData, which matches by
 * doctor_id and links every doctor other than the logged-in one to the current user. PostData
 * uploads nothing and always returns false.
 */
package com.bigdata.medical.sync;

import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 同步医生列表数据
 */
public class SyncDoctor extends BaseSync {

    public SyncDoctor() {
        this.title = "医生列表";
        this.table = "doctorinfo";
    }

    @Override
    void initialPostData() {

        // RunPost loops over these rows, but PostData sends nothing for them.
        DataList = Laoye.getNeedSync(Introducer.class);
    }


    @Override
    boolean PostData(String table, Object obj) {

        return false;
    }

    @Override
    boolean GetData(String table) {
        try {
            // SyncDoctorList is used, so the table argument plays no part in the request.
            String result = HttpRequest.SyncDoctorList();
            JSONObject json = new JSONObject(result);
            if (json.getString("Code").equals("200")) {
                List<Doctor> mList=new Gson()
                        .fromJson(json
                                        .getString("Result")
                                        .toString(),
                                new TypeToken<List<Doctor>>() {
                                }.getType());
                // An empty or missing list returns false without touching the dialog.
                if (mList != null
                        && mList.size() > 0) {
                    int mCount = 1;
                    m_pDialog.setMax(mList
                            .size());
                    m_pDialog.setProgress(0);
                    for (int i = 0; i < mList
                            .size(); i++) {
                        // Each doctor is merged in reply order, and the bar advances by one per
                        // entry.
                        SyncDoctorData(mList.get(i));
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
