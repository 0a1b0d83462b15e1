/*
 * Holds one row of the httpoutpatient SQLite table. The annotated static constants name its
 * columns, and C_ID marks ckeyid as the primary key. It matches HTTPInPatient field for field,
 * except that it has no doctor_info_ckeyid column. Both constructors assign ckeyid from
 * Utils.CreateCKeyId, and onCreate executes the statement DD.getCreatTableSQL returns for this
 * class. onUpgrade does nothing, so the table keeps the columns it was created with across version
 * changes.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

@Table(name = "httpoutpatient")
public class HTTPOutPatient {

    @AFIELD(field = "patient_id")
    public static final String C_PATIENTID = "patient_id";
    @AFIELD(field = "patient_name")
    public static final String C_PATIENTNAME = "patient_name";
    @AFIELD(field = "doctor_info_id")
    public static final String C_DCTORINFOID = "doctor_info_id";
    @AFIELD(field = "doctor_info_name")
    public static final String C_DOCTORINFONAME = "doctor_info_name";
    @AFIELD(field = "intro_time")
    public static final String C_INTROTIME = "intro_time";
    @AFIELD(field = "doctor_info_image")
    public static final String C_DOCTORINFOIMAGE = "doctor_info_image";

    /**
     * The primary key is the ckeyid column, filled by both constructors.
     */
    @APK(pkField = "ckeyid")
    public static final String C_ID = "ckeyid";

    @AFIELD(field = "user_id")
    public static final String C_USERID = "user_id";
    @AFIELD(field = "patients")
    public static final String C_PATIENTS = "patients";
    @AFIELD(field = "patient_count")
    public static final String C_PATIENT_COUNT = "patient_count";




    /**
     * The seven-argument constructor sets patient_count but not user_id or patients; those two get
     * values only through their setters or direct field writes.
     */
    public String user_id;
    public String patients;
    public long patient_count;

    public String patient_id;
    public String patient_name;
    public long doctor_info_id;
    public String doctor_info_name;
    public String intro_time;
    public String doctor_info_image;
    public String ckeyid;

    // constructor
    public HTTPOutPatient() {
        // Only the key is set here; every other field keeps its Java default of null or 0 until a
        // setter or field write fills it.
        ckeyid = Utils.CreateCKeyId();
    }

    /**
     * Copies the seven given values and generates a new ckeyid. Unlike the HTTPInPatient
     * constructor, it takes no doctor key, because this table has no column for one.
     */
    public HTTPOutPatient(String patient_id, String patient_name,
                       long doctor_info_id, String doctor_info_name,
                          String intro_time, String doctor_info_image,
                          long patient_count) {
        this.patient_id = patient_id;
        this.patient_name = patient_name;
        this.doctor_info_id = doctor_info_id;
        this.doctor_info_name = doctor_info_name;

        this.intro_time = intro_time;
        this.doctor_info_image = doctor_info_image;
        this.patient_count = patient_count;
        this.ckeyid = Utils.CreateCKeyId();
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPatients() {
        return patients;
    }

    public void setPatients(String patients) {
        this.patients = patients;
    }

    public long getPatient_count() {
        return patient_count;
    }

    public void setPatient_count(long patient_count) {
        this.patient_count = patient_count;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public long getDoctor_info_id() {
        return doctor_info_id;
    }

    public void setDoctor_info_id(long doctor_info_id) {
        this.doctor_info_id = doctor_info_id;
    }

    public String getDoctor_info_name() {
        return doctor_info_name;
    }

    public void setDoctor_info_name(String doctor_info_name) {
        this.doctor_info_name = doctor_info_name;
    }


    public String getIntro_time() {
        return intro_time;
    }

    public void setIntro_time(String intro_time) {
        this.intro_time = intro_time;
    }

    public String getDoctor_info_image() {
        return doctor_info_image;
    }

    public void setDoctor_info_image(String doctor_info_image) {
        this.doctor_info_image = doctor_info_image;
    }

    public String getCkeyid() {
        return ckeyid;
    }

    public void setCkeyid(String ckeyid) {
        this.ckeyid = ckeyid;
    }

    /**
     * Logs a message under tag hh, then executes the returned create statement; a failure comes
     * back as an SQLException from execSQL.
     */
    public static void onCreate(SQLiteDatabase db){
        Log.i("hh", "ds   -->"+"创建了");
        db.execSQL(DD.getCreatTableSQL(HTTPOutPatient.class));
    }

    /**
     * Empty: no version step alters this table, so both version arguments are ignored.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,int
            newVersion){


    }
}
