/*
 * Describes one patient row of the patient table. The annotated static String constants name each
 * column and mark ckeyid as the key, and public instance fields with the same names carry a row's
 * values. onCreate runs the table-creation SQL that DD builds from the class. The four-argument
 * constructor prepares a new record with a generated key and matching creation and update stamps.
 * For that new record the sync columns is_sync and sync_time stay at 0 and null, and the transient
 * checked flag holds list-selection state on the object only.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;

import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

import java.io.Serializable;
import java.util.Date;

//患者表
@Table(name = "patient")
public class Patient implements Serializable, Cloneable {

    private static final long serialVersionUID = 7657728724269292343L;

    @APK(pkField = "ckeyid")
    public static final String C_ID = "ckeyid";
    @AFIELD(field = "patient_name")
    public static final String C_NAME = "patient_name";
    @AFIELD(field = "patient_phone")
    public static final String C_PHONE = "patient_phone";
    @AFIELD(field = "patient_status")
    public static final String C_STATUS = "patient_status";
    @AFIELD(field = "introducer_id")
    public static final String C_INTR_ID = "introducer_id";
    @AFIELD(field = "creation_time")
    public static String C_CREATE = "creation_time";
    @AFIELD(field = "doctor_id")
    public static final String C_DOCTORID = "doctor_id";
    /**
     * A new Patient's is_sync field is also 0 because long fields start at zero, so the object and
     * the declared column default agree.
     */
    @AFIELD(defaultValue = "0", field = "is_sync")
    public static final String C_SYNC = "is_sync";
    @AFIELD(field = "sync_time")
    public static final String C_SYNC_TIME = "sync_time";
    @AFIELD(field = "update_time")
    public static final String C_UPDATE_TIME = "update_time";

    public String ckeyid;
    public String patient_name;
    public String patient_phone;
    public int patient_status;
    public String doctor_id;

    public String introducer_id; //介绍人
    public String creation_time; //创建时间
    public long is_sync;//同步状态
    public String sync_time;//同步时间
    public String update_time;//修改时间
    /**
     * transient keeps this flag out of Java serialization. It has no annotated constant, so it is
     * not one of the declared columns, but clone still copies it.
     */
    private transient boolean checked;//列表多选, 不是列

    public Patient() {

    }

    /**
     * Each call generates a fresh ckeyid and fresh time stamps, so it only suits a record that
     * doesn't exist yet. patient_status stays 0 and sync_time stays null.
     */
    public Patient(String patient_name, String patient_phone, String intr_id, String doctor_id) {

        this.patient_name = patient_name;
        this.patient_phone = patient_phone;
        this.introducer_id = intr_id;
        this.doctor_id = doctor_id;
        this.ckeyid = Utils.CreateCKeyId();
        this.creation_time = Utils.formatLongDateTime(new Date());
        // Reuses the same String, so creation_time and update_time are equal when the record is
        // first built.
        this.update_time = creation_time;
    }

    public String getCkeyid() {
        return ckeyid;
    }

    public void setCkeyid(String ckeyid) {
        this.ckeyid = ckeyid;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getPatient_phone() {
        return patient_phone;
    }

    public void setPatient_phone(String patient_phone) {
        this.patient_phone = patient_phone;
    }

    public String getIntroducer_id() {
        return introducer_id;
    }

    public void setIntroducer_id(String introducer_id) {
        this.introducer_id = introducer_id;
    }

    public int getPatient_status() {
        return patient_status;
    }

    public void setPatient_status(int patient_status) {
        this.patient_status = patient_status;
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

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Leaves out doctor_id and the sync and update columns.
        return "Patient [ckeyid=" + ckeyid + ", patient_name=" + patient_name + ", patient_phone=" + patient_phone + ", patient_status=" + patient_status + ", introducer_id=" + introducer_id + ", creation_time=" + creation_time + "]";
    }

    /**
     * Does nothing, so the patient table is left as it is whatever versions are passed.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static void onCreate(SQLiteDatabase db) {
        // Executes the statement DD builds from Patient.class; nothing else happens when the table
        // is first created.
        db.execSQL(DD.getCreatTableSQL(Patient.class));
    }

    @Override
    public Object clone() {
        Patient o = null;
        try {
            // super.clone makes a shallow field-by-field copy. Every field is a String or a
            // primitive, so the copy can be changed without affecting this object.
            o = (Patient) super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that are not Cloneable. If it were thrown,
            // the trace is printed and null is returned instead of a copy.
            e.printStackTrace();
        }
        return o;

    }
}
