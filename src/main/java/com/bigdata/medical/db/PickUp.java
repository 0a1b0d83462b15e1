/*
 * Records an action in the pickup SQLite table. Each row pairs an action name with a data entity
 * held as a string, plus a numeric status and an update time. The two-argument constructor readies
 * a new entry: it sets status to 0, stamps update_time with the current time and assigns keyid,
 * the primary key, from Utils.CreateCKeyId. The no-argument constructor leaves every field null or
 * 0 for the caller to fill.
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

@Table(name = "pickup")
public class PickUp implements Serializable {

    /**
     * Unlike the other table classes, the key column here is keyid, not ckeyid.
     */
    @APK(pkField = "keyid")
    public static final String C_KeyID = "keyid";
    @AFIELD(field = "action")
    public static final String C_ACTION = "action";
    @AFIELD(field = "data_entity")
    public static final String C_ENTITY = "data_entity";
    @AFIELD(field = "status")
    public static final String C_STATUS= "status";
    @AFIELD(field = "update_time")
    public static final String C_TIME = "update_time";
    public String keyid;
    public String action;
    public String data_entity; //数据实体对象
    /**
     * New entries start at 0; within this class, only setStatus changes the value.
     */
    public long status;
    public String update_time; //更新时间

    public String getKeyid() {
        return keyid;
    }

    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }



    /**
     * keyid stays null here, so a PickUp made this way has no key until setKeyid runs.
     */
    public PickUp(){}
    public PickUp(String action,String data_entity){
        this.action = action;
        this.data_entity = data_entity;
        this.status = 0;
        update_time = Utils.formatLongDateTime(new Date());
        keyid = Utils.CreateCKeyId();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData_entity() {
        return data_entity;
    }

    public void setData_entity(String data_entity) {
        this.data_entity = data_entity;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    @Override
    public String toString() {
        return "";
    }

    public static void onCreate(SQLiteDatabase db){
        Log.i("hh", "ds   -->"+"创建了");
        db.execSQL(DD.getCreatTableSQL(PickUp.class));
    }

    /**
     * Empty, so the pickup table keeps its creation schema.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){


    }
}
