/*
 * Describes one row of the patient_introducer_map table. Each row links a patient id string to an
 * introducer id and a doctor id, together with the introduction time and a remark. Static
 * constants name the columns for the annotations, with keyid marked as the key field. onCreate
 * executes the table SQL that DD builds from the class, and clone returns an independent shallow
 * copy.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;

import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

import java.io.Serializable;

//病人介绍人对应表
@Table(name = "patient_introducer_map")
public class Patient_Introducer_Map implements Serializable, Cloneable {

    private static final long serialVersionUID = 7657728724269292343L;

    @APK(pkField = "keyid")
    public static final String C_KEYID = "keyid";
    /**
     * doctor_id and intr_id are declared with default "0". Their fields are long, so a new object
     * also holds 0 in both until they are set.
     */
    @AFIELD(defaultValue = "0", field = "doctor_id")
    public static String C_DOCTOR_ID = "doctor_id";
    @AFIELD(field = "patient_id")
    public static final String C_PTIENT_ID = "patient_id";
    @AFIELD(defaultValue = "0", field = "intr_id")
    public static final String C_INTR_ID = "intr_id";
    @AFIELD(field = "intr_time")
    public static final String C_INTR_TIME = "intr_time";
    @AFIELD(field = "remark")
    public static final String C_REMARK = "remark";

    public long doctor_id;
    public long keyid;
    /**
     * patient_id is a String like Patient.ckeyid. doctor_id and intr_id are long here, whereas
     * Patient keeps its ids as Strings.
     */
    public String patient_id;
    public long intr_id;
    public String intr_time;
    public String remark;

    public Patient_Introducer_Map() {

    }

    /**
     * keyid is not assigned here and stays 0.
     */
    public Patient_Introducer_Map(long doctor_id, long intr_id, String patient_id, String intr_time, String remark) {
        this.doctor_id = doctor_id;
        this.intr_id = intr_id;
        this.patient_id = patient_id;
        this.intr_time = intr_time;
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "FriendMsg [KeyId=" + keyid + ", doctor_id=" + doctor_id + ", intr_id=" + intr_id + ", patient_id=" + patient_id + ", intr_time=" + intr_time + ", remark=" + remark + "]";
    }

    /**
     * Does nothing, so the table is left unchanged on any version change.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DD.getCreatTableSQL(Patient_Introducer_Map.class));

    }

    /**
     * getKeyId/setKeyId and getKeyid/setKeyid both read and write the same keyid field, so either
     * pair gives the same result.
     */
    public long getKeyId() {
        return keyid;
    }

    public void setKeyId(long keyId) {
        this.keyid = keyId;
    }

    public long getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(long doctor_id) {
        this.doctor_id = doctor_id;
    }

    public long getKeyid() {
        return keyid;
    }

    public void setKeyid(long keyid) {
        this.keyid = keyid;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public long getIntr_id() {
        return intr_id;
    }

    public void setIntr_id(long intr_id) {
        this.intr_id = intr_id;
    }

    public String getIntr_time() {
        return intr_time;
    }

    public void setIntr_time(String intr_time) {
        this.intr_time = intr_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public Object clone() {
        Patient_Introducer_Map o = null;
        try {
            // The shallow copy is complete because every field is a primitive or a String. If the
            // exception is caught, the trace is printed and null is returned.
            o = (Patient_Introducer_Map) super.clone();


        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }



}
