/*
 * Template for syncing one table between the local database and the server. A subclass sets table
 * and title, fills DataList in initialPostData with rows to upload, and implements PostData and
 * GetData. RunPost and the RunGet variants drive these hooks and store the ProgressDialog, which
 * subclasses update during GetData. The package-level helpers merge server rows into local tables:
 * by ckeyid, by doctor_id, or by a three-column key.
 */
package com.bigdata.medical.sync;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.utils.UserInfoCache;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.in.MyDBOpenHelper;
import com.veltatix.mydb.model.SelectInfo;
import com.veltatix.mydb.model.TableInfo;
import com.veltatix.mydb.utils.Centre;

import java.util.List;

public abstract class BaseSync {
    /**
     * Must be set by RunPost(pd), RunGet or RunGetHidden before GetData runs, because subclasses
     * call setMax and setProgress on it.
     */
    ProgressDialog m_pDialog;
    /**
     * Filled by initialPostData and read right after, so it must be non-null when RunPost checks
     * its size.
     */
    public List DataList;
    public String table;
    public String title;

    abstract void initialPostData();

    abstract boolean PostData(String table, Object entity);

    abstract boolean GetData(String table);

    Handler post_handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // What 1 sets the dialog title and shows it on the handler's thread.
            if (msg.what == 1) {
                m_pDialog.setTitle(msg.obj.toString());
                m_pDialog.show();
            } else if (msg.what == 2) {
            }
        }
    };

    /**
     * 上传数据
     */
    public boolean RunPost(ProgressDialog pd) {
        m_pDialog = pd;
        initialPostData();
        // Returns false only when there is nothing to upload; otherwise true, whatever each
        // PostData returned. With 3 rows, progress goes 1, 2, 3 against a max of 3.
        if (DataList.size() > 0) {
            int mCount = 1;
            m_pDialog.setMax(DataList.size());
            m_pDialog.setProgress(0);
            post_handler.sendMessage(post_handler.obtainMessage(1, "上传" + title));

            for (int i = 0; i < DataList.size(); i++) {
                PostData(table, DataList.get(i));
                m_pDialog.setProgress(mCount++);


            }
            return true;
        }
        return false;
    }

    /**
     * 上传数据
     */
    public boolean RunPost() {
        initialPostData();
        if (DataList.size() > 0) {


            for (int i = 0; i < DataList.size(); i++) {
                PostData(table, DataList.get(i));


            }
            return true;
        }
        return false;
    }

    /**
     * 获取数据
     */
    public boolean RunGet(ProgressDialog pd) {

        m_pDialog = pd;

        post_handler.sendMessage(post_handler.obtainMessage(1, "获取" + title));
        // The dialog is shown through the handler, and the result is whatever the subclass's
        // GetData returns.
        return GetData(table);
    }


    /**
     * 获取数据 without showing pd: it only counts the progress.
     */
    public boolean RunGetHidden(ProgressDialog pd) {
        // The dialog is stored for GetData's progress calls but never shown here.
        m_pDialog = pd;
        return GetData(table);
    }

    /**
     * Removes the local row the server reports deleted.
     */
    void SyncDeleteData(Class<?> clazz, String ckeyid) {
        DD.delete(clazz, new SelectInfo().selection("ckeyid= ?").selectionArgs(ckeyid));
    }

    /**
     * 插入或更新单条
     *
     * @param entity
     * @param clazz
     * @param ckeyid
     * @return
     */
    int SyncServerData(Object entity, Class<?> clazz, String ckeyid) {
        TableInfo info = null;
        try {
            info = TableInfo.get(clazz);
        } catch (Exception e) {
            // A failure of TableInfo.get is passed to Centre.onHandException rather than rethrown.
            Centre.onHandException(e);
        }
        SelectInfo sinfo = new SelectInfo()
                .selection("ckeyid = ? ")
                .selectionArgs(new String[]{String.valueOf(ckeyid)});
        String[] cs = info.getAllColumns();
        Cursor c = MyDBOpenHelper.queryData(info.getTableName(), cs, sinfo.getSelection(),
                sinfo.getSelectionArgs(), sinfo.getGroupBy(), sinfo.getHaving(), sinfo.getOrderBy());
        int res = 0;
        // An existing row is updated and the count of changed rows returned; otherwise the entity
        // is inserted and saveSingle's result is returned, cast to int.
        if (c.moveToNext()) {
            ContentValues cv = Centre.getContentValuesByEntity(entity, false);
            res = DD.update(clazz, cv, "ckeyid=?", new String[]{"" + ckeyid});
        } else {
            res = (int) DD.saveSingle(entity);
        }
        c.close();
        return res;
    }

    /**
     * Matches by doctor_id. On both paths, any doctor other than the logged-in user gets user_id
     * set to that user's id. With user id "7", doctor 7 keeps its own user_id and doctor 9 gets
     * "7". The cached user must be present and its id must parse as a long.
     */
    int SyncDoctorData(Doctor doctor) {
        List<Doctor> list;
        list = DD.get(Doctor.class, new SelectInfo()
                .selection("doctor_id = ?")
                .selectionArgs(new String[]{String.valueOf(doctor.getDoctor_id())}));
        int res = 0;
        if (list != null && list.size() > 0) {
            ContentValues cv = Centre.getContentValuesByEntity(doctor, false);
            if (doctor.getDoctor_id() != Long.parseLong(UserInfoCache.getInstance().getUser().getId())) {
                cv.put("user_id", UserInfoCache.getInstance().getUser().getId());
            }
            res = DD.update(Doctor.class, cv, "doctor_id = ?", new String[]{String.valueOf(doctor.getDoctor_id())});
        } else {
            if (doctor.getDoctor_id() != Long.parseLong(UserInfoCache.getInstance().getUser().getId())) {
                doctor.user_id = UserInfoCache.getInstance().getUser().getId();
            }
            res = (int) DD.saveSingle(doctor);
        }
        return res;
    }


    int SyncPatientMapData(Patient_Introducer_Map map) {
        List<Patient_Introducer_Map> list;
        list = DD.get(Patient_Introducer_Map.class, new SelectInfo()
                .selection(Patient_Introducer_Map.C_DOCTOR_ID + " = ? and " + "patient_id" + " = ? and " + "intr_id" + " = ? ")
                .selectionArgs(new String[]{String.valueOf(map.doctor_id),
                        String.valueOf(map.patient_id), String.valueOf(map.intr_id)}));
        int res = 0;
        // Inserts only when no row has the same doctor, patient and introducer triple; for a
        // duplicate it returns 0 and writes nothing.
        if (list == null || list.size() <= 0) {
            res = (int) DD.saveSingle(map);
        }
        return res;
    }
}
