/*
 * Two-way sync of introducer records. Upload sends each row from Laoye.getNeedSync as JSON, with
 * an action derived from is_sync. On a 200 reply the row is marked synced, or deleted if it was a
 * delete. Download fetches all introducers and inserts or updates each one by ckeyid through
 * SyncServerData.
 */
package com.bigdata.medical.sync;

import android.content.ContentValues;

import com.bigdata.medical.db.Introducer;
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

/***
 * 同步介绍人数据
 */
public class SyncIntroducer extends BaseSync {

    public SyncIntroducer() {
        this.title = "介绍人";
        this.table = "introducer";
    }

    @Override
    void initialPostData() {

        DataList = Laoye.getNeedSync(Introducer.class);
    }


    @Override
    boolean PostData(String table, Object obj) {
        try {
            Introducer temp = (Introducer) obj;
            // Stamped before serializing, so the sync time is part of the posted JSON.
            temp.setSync_time(Utils.formatLongDateTime(new Date()));
            String action = "add";
            // 0 or 1 map to add, 2 to edit and -1 to delete; any other value keeps add.
            switch ((int) temp.is_sync) {
                case 0:
                    action = "add";
                    break;
                case 1:
                    action = "add";
                    break;
                case 2:
                    action = "edit";
                    break;
                case -1:
                    action = "delete";
                    break;
            }


            String result = HttpRequest.SyncPost(table, action, new Gson().toJson(temp, Introducer.class));
            JSONObject json = new JSONObject(result);
            if (json.getString("Code").equals("200")) {
                // A confirmed delete removes the local row; any other action sets is_sync to 1.
                if (temp.is_sync != -1) {
                    ContentValues cv = new ContentValues();
                    cv.put("is_sync", 1);
                    DD.update(Introducer.class, cv, "ckeyid=?", new String[]{temp.ckeyid + ""});
                } else {
                    DD.delete(Introducer.class, new SelectInfo()
                            .selection("ckeyid= ?")
                            .selectionArgs(new String[]{temp.ckeyid + ""}));
                }
                return true;
            }

        } catch (JSONException e) {
            // Only JSON errors are caught here; on them false is returned and the row stays
            // unchanged.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    boolean GetData(String table) {
        try {
            String result = HttpRequest.SyncGet(table);
            JSONObject json = new JSONObject(result);
            if (json.getString("Code").equals("200")) {
                List<Introducer> mList = new Gson().fromJson(json.getString("Result").toString(), new TypeToken<List<Introducer>>() {
                }.getType());
                if (mList != null && mList.size() > 0) {
                    int mCount = 1;
                    m_pDialog.setMax(mList.size());
                    m_pDialog.setProgress(0);
                    for (int i = 0; i < mList.size(); i++) {
                        // Downloaded rows get is_sync 1, the same value a successful upload
                        // writes.
                        mList.get(i).is_sync = 1;
                        SyncServerData(mList.get(i), Introducer.class, mList.get(i).ckeyid);
                        m_pDialog.setProgress(mCount++);
                    }
                    // Returns true once the list is non-empty, whatever each SyncServerData call
                    // returned.
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
