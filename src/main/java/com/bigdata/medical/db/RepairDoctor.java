/*
 * Describes one row of the repairdoctor table: a doctor name and phone, the doctor_id it belongs
 * to, a generated ckeyid key, a creation stamp and sync state. The three-argument constructor
 * makes a new record with a fresh key and the current time. It leaves is_sync at 0, matching the
 * column default, and sync_time null. onCreate logs an info message and then executes the SQL that
 * DD builds from the class. Unlike Patient, it is not Cloneable and has no update_time column.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

import java.io.Serializable;
import java.util.Date;

@Table(name = "repairdoctor")
public class RepairDoctor implements Serializable {

    private static final long serialVersionUID = -1827069798359249487L;

    @APK(pkField = "ckeyid")
    public static final String C_ID = "ckeyid";
    @AFIELD(field = "doctor_name")
    public static String C_NAME = "doctor_name";
    @AFIELD(field = "doctor_phone")
    public static String C_PHONE = "doctor_phone";
    @AFIELD(field = "creation_time")
    public static String C_CREATE = "creation_time";
    @AFIELD(field = "doctor_id")
    public static final String C_DOCTORID = "doctor_id";
    @AFIELD(defaultValue = "0", field = "is_sync")
    public static final String C_SYNC = "is_sync";
    @AFIELD(field = "sync_time")
    public static final String C_SYNC_TIME = "sync_time";

    public String ckeyid;
    public String doctor_name;
    public String doctor_phone;
    public String doctor_id;
    public String creation_time; //创建时间
    public long is_sync;//同步状态
    public String sync_time;//同步时间

    public RepairDoctor() {

    }

    /**
     * Only creation_time is stamped, since this table declares no update column. Every call
     * produces a new ckeyid.
     */
    public RepairDoctor(String doctor_name, String doctor_phone, String doctor_id) {

        this.doctor_name = doctor_name;
        this.doctor_phone = doctor_phone;
        this.doctor_id = doctor_id;
        this.ckeyid = Utils.CreateCKeyId();
        this.creation_time = Utils.formatLongDateTime(new Date());
    }


    public String getCkeyid() {
        return ckeyid;
    }

    public void setCkeyid(String ckeyid) {
        this.ckeyid = ckeyid;
    }


    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getDoctor_phone() {
        return doctor_phone;
    }

    public void setDoctor_phone(String doctor_phone) {
        this.doctor_phone = doctor_phone;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public long getIs_sync() {
        return is_sync;
    }

    public void setIs_sync(long is_sync) {
        this.is_sync = is_sync;
    }

    public String getSync_time() {
        return sync_time;
    }

    public void setSync_time(String sync_time) {
        this.sync_time = sync_time;
    }

    @Override
    public String toString() {
        // Returns only doctor_name. That field is null for an object made with the empty
        // constructor until it is set, so anything that shows this object through toString shows
        // just the bare name.
        return doctor_name;
    }

    /**
     * Does nothing, so the table is left unchanged on any version change.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static void onCreate(SQLiteDatabase db) {
        // Logs under the tag "hh" before the table-creation statement runs.
        Log.i("hh", "material   -->创建了");
        db.execSQL(DD.getCreatTableSQL(RepairDoctor.class));
    }
}
