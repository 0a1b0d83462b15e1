/*
 * Holds one transfer notification row of the TransferMsg table, sent from doctor_id to
 * receiver_id, with a type, creation time, content and numeric status. Seven columns are declared
 * through annotated constants, and none is marked @APK. doctor_name and receiver_name have no
 * constant and stay on the object only, though the full constructor fills them. toString, onCreate
 * and clone follow the same pattern as SystemMsg, and clone returns an independent shallow copy.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;

import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

import java.io.Serializable;

@Table(name = "TransferMsg")
public class TransferMsg implements Serializable, Cloneable {

    private static final long serialVersionUID = 7657728724269292343L;

    @AFIELD(defaultValue = "0", field = "KeyId")
    public static final String C_KEYID = "KeyId";
    @AFIELD(defaultValue = "0", field = "doctor_id")
    public static final String C_DOCTOR_ID = "doctor_id";
    /**
     * receiver_id, like doctor_id, is declared with default "0" and held as a long, so a new
     * object without a receiver reads as 0.
     */
    @AFIELD(defaultValue = "0", field = "receiver_id")
    public static final String C_RECEIVER_ID = "receiver_id";
    @AFIELD(field = "notification_type")
    public static final String C_TYPE = "notification_type";
    @AFIELD(field = "creation_time")
    public static final String C_CREATETIME = "creation_time";
    @AFIELD(field = "notification_content")
    public static String C_CONTENTE = "notification_content";
    /**
     * notification_status is declared with default "0", the same value a new object holds before a
     * status is set. The code here gives no meaning to any other value.
     */
    @AFIELD(defaultValue = "0", field = "notification_status")
    public static String C_STATUS = "notification_status";

    public long KeyId;
    public long doctor_id;
    public String doctor_name;
    public String receiver_name;
    public String notification_type;
    public String creation_time;
    public String notification_content;
    public long receiver_id;
    public long notification_status;


    public TransferMsg() {

    }

    /**
     * Argument order differs from field order: three longs (KeyId, doctor_id, receiver_id), then
     * five Strings, then the status long. Neighbouring arguments of the same type can be swapped
     * without a compile error, for example passing receiver_id where doctor_id belongs, or
     * receiver_name where doctor_name belongs.
     */
    public TransferMsg(long KeyId, long doctor_id, long receiver_id, String doctor_name, String receiver_name, String notification_type, String creation_time, String notification_content, long notification_status) {
        this.KeyId = KeyId;
        this.doctor_id = doctor_id;
        this.doctor_name = doctor_name;
        this.receiver_name = receiver_name;
        this.notification_type = notification_type;
        this.creation_time = creation_time;
        this.notification_content = notification_content;
        this.receiver_id = receiver_id;
        this.notification_status = notification_status;
    }

    @Override
    public String toString() {
        // Leaves out doctor_name and receiver_name.
        return "TransferMsg [KeyId=" + KeyId + ", doctor_id=" + doctor_id + ", notification_type=" + notification_type + ", creation_time=" + creation_time + ", notification_content=" + notification_content + ", receiver_id=" + receiver_id + ", notification_status=" + notification_status + "]";
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void onCreate(SQLiteDatabase db) {
        // Executes the statement DD builds from TransferMsg.class when the table is first created.
        db.execSQL(DD.getCreatTableSQL(TransferMsg.class));

    }

    public long getKeyId() {
        return KeyId;
    }

    public void setKeyId(long keyId) {
        KeyId = keyId;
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

    public long getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(long receiver_id) {
        this.receiver_id = receiver_id;
    }

    public long getNotification_status() {
        return notification_status;
    }

    public void setNotification_status(long notification_status) {
        this.notification_status = notification_status;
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

    @Override
    public Object clone() {
        TransferMsg o = null;
        try {
            // Shallow copy, complete because every field is a long or a String. If the exception
            // is caught, null is returned after printing the trace.
            o = (TransferMsg) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }


}
