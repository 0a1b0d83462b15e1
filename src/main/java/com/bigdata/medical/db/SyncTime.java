/*
 * Stores one sync time string for each doctor id in the SyncTime table. doctor_id is marked
 * through @APK as the key field, and sync_time is the only other declared column. onCreate
 * executes the SQL DD builds from the class, and onUpgrade leaves the table unchanged.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;

import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

import java.io.Serializable;

@Table(name = "SyncTime")
public class SyncTime implements Serializable, Cloneable {

    private static final long serialVersionUID = 7657728724269292343L;

    @APK(pkField = "doctor_id")
    public static final String C_DOCTOR_ID = "doctor_id";

    @AFIELD(field = "sync_time")
    public static final String C_SYNCTIME = "sync_time";
    /**
     * Here doctor_id is a long, whereas Patient and RepairDoctor keep doctor_id as a String.
     */
    public long doctor_id;//标记那位医生的同步时间
    public String sync_time;//标记对应医生的同步时间

    public SyncTime() {

    }

    /**
     * Both values are stored as given, with no formatting or check of sync_time.
     */
    public SyncTime(long doctor_id, String sync_time) {
        this.doctor_id = doctor_id;
        this.sync_time = sync_time;

    }

    @Override
    public String toString() {
        return "FriendMsg [ doctor_id=" + doctor_id + ", sync_time=" + sync_time + "]";
    }


    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DD.getCreatTableSQL(SyncTime.class));
    }


    public long getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(long doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getSync_time() {
        return sync_time;
    }

    public void setSync_time(String sync_time) {
        this.sync_time = sync_time;
    }


    @Override
    public Object clone() {
        SyncTime o = null;
        try {
            // Shallow copy of one long and one String. If the exception is caught, null is
            // returned after printing the trace.
            o = (SyncTime) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
