/*
 * Holds one notification row of the SystemMsg table: a KeyId, the doctor_id it belongs to, a type
 * string, a creation time and the content. Only those five values have annotated column constants.
 * UserName, doctor_name and receiver_name live on the object alone, and the five-argument
 * constructor does not set them. None of the constants carries @APK, unlike Patient or SyncTime.
 * onCreate executes the SQL DD builds from the class, and clone gives an independent shallow copy.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;

import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

import java.io.Serializable;

@Table(name = "SystemMsg")
public class SystemMsg implements Serializable, Cloneable {

    private static final long serialVersionUID = 7657728724269292343L;

    /**
     * KeyId, doctor_id and notification_content are declared with default "0". A new object holds
     * 0 in the two long fields but null in the content string.
     */
    @AFIELD(defaultValue = "0", field = "KeyId")
    public static final String C_KEYID = "KeyId";
    @AFIELD(defaultValue = "0", field = "doctor_id")
    public static final String C_DOCTOR_ID = "doctor_id";
    @AFIELD(field = "notification_type")
    public static final String C_TYPE = "notification_type";
    @AFIELD(field = "creation_time")
    public static final String C_CREATETIME = "creation_time";
    @AFIELD(defaultValue = "0", field = "notification_content")
    public static String C_CONTENTE = "notification_content";

    public long KeyId;
    /**
     * No annotated constant names these three fields, so they are not among the table's declared
     * columns.
     */
    public String UserName;
    public String doctor_name;
    public String receiver_name;
    public long doctor_id;
    public String notification_type;
    public String creation_time;
    public String notification_content;


    public SystemMsg() {

    }

    /**
     * Values are stored in parameter order. KeyId and doctor_id are both long, so swapping the two
     * arguments would still compile and give a wrong row.
     */
    public SystemMsg(long KeyId, long doctor_id, String notification_type, String creation_time, String notification_content) {
        this.KeyId = KeyId;
        this.doctor_id = doctor_id;
        this.notification_type = notification_type;
        this.creation_time = creation_time;
        this.notification_content = notification_content;
    }

    @Override
    public String toString() {
        // Leaves out the three name fields.
        return "SystemMsg [KeyId=" + KeyId + ", doctor_id=" + doctor_id + ", notification_type=" + notification_type + ", creation_time=" + creation_time + ", notification_content=" + notification_content + "]";
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void onCreate(SQLiteDatabase db) {
        // Executes the statement DD builds from SystemMsg.class when the table is first created.
        db.execSQL(DD.getCreatTableSQL(SystemMsg.class));

    }


    public long getKeyId() {
        return KeyId;
    }

    public void setKeyId(long keyId) {
        KeyId = keyId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public long getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(long doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public String getNotification_content() {
        return notification_content;
    }

    public void setNotification_content(String notification_content) {
        this.notification_content = notification_content;
    }

    @Override
    public Object clone() {
        SystemMsg o = null;
        try {
            // Shallow copy, complete because all fields are longs or Strings. If the exception is
            // caught, null is returned after printing the trace.
            o = (SystemMsg) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }


}
