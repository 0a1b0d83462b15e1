/*
 * Stores course records for a patient's case in the medical_course SQLite table, one object per
 * row. Each row carries a record type and content, the doctor, a sync time and a data flag. Column
 * names come from the annotated static constants, with ckeyid as the primary key. Both
 * constructors stamp creation_time with the current time through Utils.formatLongDateTime and
 * assign a ckeyid, so a caller who needs a different time must call setCreation_time afterwards.
 * The class is Serializable, so instances can be passed whole between components.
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

@Table(name = "medical_course")
public class MedicalCourse implements Serializable {
    @AFIELD(field = "patient_id")
    public static final String C_PATIENT_ID = "patient_id";
    @AFIELD(field = "case_id")
    public static final String C_CASE_ID = "case_id";

    @AFIELD(field = "record_type")
    public static final String C_RECORD_TYPE = "record_type";
    @AFIELD(field = "record_content")
    public static final String C_RECORD_CONTENT = "record_content";
    @AFIELD(field = "creation_time")
    public static final String C_CREATION_TIME = "creation_time";
    /**
     * The doctor_id annotation carries a default value of 0, and the int field also starts at 0
     * when the no-argument constructor leaves it unset.
     */
    @AFIELD(defaultValue = "0",field = "doctor_id")
    public static final String C_DOCTOR_ID = "doctor_id";
    @AFIELD(field = "doctor_name")
    public static final String C_DOCTOR_NAME = "doctor_name";

    @APK(pkField = "ckeyid")
    public static final String C_ID = "ckeyid";

    @AFIELD(field = "sync_time")
    public static final String C_SYNC_TIME = "sync_time";

    /**
     * data_flag has no default in its annotation; as an int field, it is 0 until a constructor
     * argument or setter changes it.
     */
    @AFIELD(field = "data_flag")
    public static final String C_DATA_FLAG = "data_flag";
    /**
     * Four course kinds are listed here, but record_type is a plain String, so nothing in this
     * class ties a stored value to one of these constants.
     */
    public enum CourseType { 种植,预约,转诊,修复 }


    public String patient_id;
    public String case_id;
    public String record_type;
    public String record_content;
    public String creation_time;
    public int doctor_id;
    public String doctor_name;
    public String ckeyid;
    public String sync_time;

    public int data_flag;

    /**
     * Sets only the key and the creation time; every other field stays null or 0.
     */
    public MedicalCourse() {
        ckeyid = Utils.CreateCKeyId();
        creation_time = Utils.formatLongDateTime(new Date());
    }

    /**
     * Takes no creation_time or ckeyid parameter: after the eight given values are copied, both
     * are generated here, just as in the no-argument constructor.
     */
    public MedicalCourse(String patient_id, String case_id, String record_type,
                         String record_content, int doctor_id,
                         String doctor_name, String sync_time, int data_flag) {
        this.patient_id = patient_id;
        this.case_id = case_id;
        this.record_type = record_type;
        this.record_content = record_content;
        this.doctor_id = doctor_id;
        this.doctor_name = doctor_name;
        this.sync_time = sync_time;
        this.data_flag = data_flag;
        creation_time = Utils.formatLongDateTime(new Date());
        ckeyid = Utils.CreateCKeyId();
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getRecord_type() {
        return record_type;
    }

    public void setRecord_type(String record_type) {
        this.record_type = record_type;
    }

    public String getRecord_content() {
        return record_content;
    }

    public void setRecord_content(String record_content) {
        this.record_content = record_content;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getCkeyid() {
        return ckeyid;
    }

    public void setCkeyid(String ckeyid) {
        this.ckeyid = ckeyid;
    }

    public String getSync_time() {
        return sync_time;
    }

    public void setSync_time(String sync_time) {
        this.sync_time = sync_time;
    }

    public int getData_flag() {
        return data_flag;
    }

    public void setData_flag(int data_flag) {
        this.data_flag = data_flag;
    }

    public static void onCreate(SQLiteDatabase db){
        Log.i("hh", "ds   -->"+"创建了");
        db.execSQL(DD.getCreatTableSQL(MedicalCourse.class));
    }

    /**
     * Empty, so this class never alters the medical_course table after creating it.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion){
    }
}
