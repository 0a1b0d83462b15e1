/*
 * Models a doctor's consultation note, both as a Serializable value and as a row of the
 * consultation_note SQLite table. Annotated static constants name each column and mark ckeyid as
 * the primary key. onCreate passes the class to DD.getCreatTableSQL and runs the returned string
 * on the given database. Both constructors fill ckeyid from Utils.CreateCKeyId and creation_time
 * from the current date through Utils.formatLongDateTime, so every new note has a key and a
 * timestamp before any setter runs.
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

@Table(name = "consultation_note")
public class ConsultationNote implements Serializable {

    @APK(pkField = "ckeyid")
    public static final String C_ID = "ckeyid";
    @AFIELD(field = "doctor_id")
    public static final String C_DOCTORID = "doctor_id";
    @AFIELD(field = "patient_id")
    public static final String C_PAT_ID = "patient_id";
    @AFIELD(field = "doctor_name")
    public static final String C_DOCTORName= "doctor_name";
    @AFIELD(field = "cons_content")
    public static final String C_CONS_CONTENT = "cons_content";
    @AFIELD(field = "cons_type")
    public static final String C_CONS_TYPE = "cons_type";
    @AFIELD(field = "creation_time")
    public static final String C_CREATE_DATE = "creation_time";
    @AFIELD(field = "amr_file")
    public static final String C_AMR_FILE = "amr_file";
    @AFIELD(field = "amr_time")
    public static final String C_AMR_TIME = "amr_time";
    @AFIELD(field = "sync_time")
    public static final String C_SYNC_TIME = "sync_time";
    /**
     * data_flag is the only column given a defaultValue, "0", which agrees with the Java default
     * of 0 for the long field.
     */
    @AFIELD(field = "data_flag", defaultValue = "0")
    public static final String C_DATA_FLAG = "data_flag";

    public String cons_content;
    public String amr_file;
    public int amr_time;
    public int cons_type;
    public String ckeyid;
    public String doctor_id;
    public String doctor_name;
    public String patient_id;
    public String creation_time;
    public long data_flag; //数据标志: 默认为 0；
    public String sync_time;

    /**
     * Even an empty note gets ckeyid and creation_time here; every other field stays null or 0
     * until set.
     */
    public ConsultationNote() {
        this.ckeyid = Utils.CreateCKeyId();
        this.creation_time = Utils.formatLongDateTime(new Date());
    }

    /**
     * type and v_time fill cons_type and amr_time. patient_id, doctor_name, sync_time and
     * data_flag are not set here and stay null or 0. creation_time is taken at construction, so
     * two notes built in the same instant can share it while still getting separate calls to
     * Utils.CreateCKeyId.
     */
    public ConsultationNote(String content, String filepath, int type, String doctor_id, int v_time) {
        this.cons_content = content;
        this.amr_file = filepath;
        this.cons_type = type;
        this.creation_time = Utils.formatLongDateTime(new Date());
        this.doctor_id = doctor_id;
        this.amr_time = v_time;
        this.ckeyid = Utils.CreateCKeyId();
    }


    public String getCons_content() {
        return cons_content;
    }

    public void setCons_content(String cons_content) {
        this.cons_content = cons_content;
    }

    public String getAmr_file() {
        return amr_file;
    }

    public void setAmr_file(String amr_file) {
        this.amr_file = amr_file;
    }

    public int getCons_type() {
        return cons_type;
    }

    public void setCons_type(int cons_type) {
        this.cons_type = cons_type;
    }

    public int getAmr_time() {
        return amr_time;
    }

    public void setAmr_time(int amr_time) {
        this.amr_time = amr_time;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getCkeyid() {
        return ckeyid;
    }

    public void setCkeyid(String ckeyid) {
        this.ckeyid = ckeyid;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public long getData_flag() {
        return data_flag;
    }

    public void setData_flag(long data_flag) {
        this.data_flag = data_flag;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getSync_time() {
        return sync_time;
    }

    public void setSync_time(String sync_time) {
        this.sync_time = sync_time;
    }

    /**
     * Runs execSQL on the string DD.getCreatTableSQL returns for this class, on the db it is
     * given; SQLiteDatabase.execSQL throws SQLException if that statement fails.
     */
    public static void onCreate(SQLiteDatabase db) {
        Log.i("hh", "ds   -->创建了");
        db.execSQL(DD.getCreatTableSQL(ConsultationNote.class));
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
