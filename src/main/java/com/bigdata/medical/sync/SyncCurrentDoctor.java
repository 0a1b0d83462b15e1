/*
 * Downloads the current user's doctor record from doctorinfo and merges it locally through
 * SyncDoctorData; PostData uploads nothing and always returns false.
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
 * 当前用户关联医生数据
 */
public class SyncCurrentDoctor extends BaseSync {

    public SyncCurrentDoctor() {
        this.title = "当前用户信息";
        this.table = "doctorinfo";
    }

    @Override
    void initialPostData() {

        // RunPost still loops over these Introducer rows, but each PostData call sends nothing.
        DataList = Laoye.getNeedSync(Introducer.class);

    }


    @Override
    boolean PostData(String table, Object obj) {

        return false;
    }

    @Override
    boolean GetData(String table) {
        try {
            String result = HttpRequest.SyncGet(table);
            JSONObject json = new JSONObject(result);
            if (json.getString("Code").equals("200")) {
                List<Doctor> mList=new Gson()
                        .fromJson(json
                                        .getString("Result")
                                        .toString(),
                                new TypeToken<List<Doctor>>() {
                                }.getType());
                if (mList != null
                        && mList.size() > 0) {
                    int mCount = 1;
                    m_pDialog.setMax(mList
                            .size());
                    m_pDialog.setProgress(0);
                    // Only the first doctor in the reply is merged. If three arrive, the bar's max
                    // is 3 and it stops at 1.
                    SyncDoctorData(mList.get(0));
                    m_pDialog.setProgress(mCount++);
                    return true;
                }
            }
        } catch (JSONException e) {
            // A parse failure is logged and GetData returns false.
            e.printStackTrace();
        }
        return false;
    }
}
