/*
 * Each C_ constant names a column for queries and, through its AFIELD or APK annotation, declares
 * it. onCreate hands the class to DD.getCreatTableSQL and runs the returned SQL to create ct_lib.
 * The public fields carry a row's values under the same names. Every constructor that takes a
 * doctor gives the row a new ckeyid from Utils.CreateCKeyId, while the empty one leaves all fields
 * unset for rows filled afterwards.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;

import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

/**
 * CT/photo table ct_lib: one picture of a medical case; ct_path is its local URI.
 */
@Table(name = "ct_lib")
public class CT {

	/**
	 * ckeyid, a String, is the table's primary key.
	 */
	@APK(pkField = "ckeyid")
	public static final String C_ID = "ckeyid";
	@AFIELD(field = "doctor_id")
	public static final String C_DOCTORID = "doctor_id";
	@AFIELD(field = "patient_id")
	public static final String C_PAT_ID = "patient_id";
	@AFIELD(field = "case_id")
	public static final String C_CASE_ID = "case_id";
	@AFIELD(field = "ct_image")
	public static final String C_IMAGE = "ct_image";
	@AFIELD(field = "ct_path")
	public static final String C_PATH = "ct_path";
	@AFIELD(field = "ct_remark")
	public static final String C_REMARK = "ct_remark";
	@AFIELD(field = "creation_time")
	public static final String C_CREATE = "creation_time";
	/**
	 * is_sync defaults to 0 in the table; in Java it is a long.
	 */
	@AFIELD(defaultValue = "0", field = "is_sync")
	public static final String C_SYNC = "is_sync";
	@AFIELD(field = "sync_time")
	public static final String C_SYNC_TIME = "sync_time";

	public String ckeyid;
	public String doctor_id;
	public String patient_id;
	public String case_id;
	public String ct_image;//文件名
	public String ct_path;
	public String ct_remark;
	public String creation_time;
	public long is_sync;
	public String sync_time;

	public CT() {
	}

	public CT(String doctor_id) {
		// Each CT built with a doctor gets its own new key here; setCkeyid can overwrite it later.
		this.ckeyid = Utils.CreateCKeyId();
		this.doctor_id = doctor_id;
	}

	public CT(String patient_id, String case_id, String ct_image, String ct_path, String ct_remark,
			String creation_time, String doctor_id) {
		// Delegates so that the full constructor also gets a fresh key and the doctor.
		this(doctor_id);
		this.patient_id = patient_id;
		this.case_id = case_id;
		this.ct_image = ct_image;
		this.ct_path = ct_path;
		this.ct_remark = ct_remark;
		this.creation_time = creation_time;
	}

	public String getCkeyid() {
		return ckeyid;
	}

	public void setCkeyid(String ckeyid) {
		this.ckeyid = ckeyid;
	}

	public void setCase_id(String case_id) {
		this.case_id = case_id;
	}

	public void setSync_time(String sync_time) {
		this.sync_time = sync_time;
	}

	public static void onCreate(SQLiteDatabase db) {
		// Creates ct_lib from the annotated constants.
		db.execSQL(DD.getCreatTableSQL(CT.class));
	}

	/**
	 * Empty, so a database version change leaves ct_lib as it is.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
