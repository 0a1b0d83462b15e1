/*
 * Holds one free-text note of a medical record, keyed by ckeyid and tied by id strings to a
 * doctor, a patient and a case. Annotated static constants name the columns and the key, and the
 * public fields of the same names hold one row's values. The five-argument constructor draws a key
 * and sets the creation time, while the doctor-only constructor draws a key alone. onCreate runs
 * DD's table statement for this class on a given database.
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

/***
 * 说明: 
 * 病历记录表 medical_record
 */

@Table(name = "medical_record")
public class MedicalRecord implements Serializable {
	private static final long serialVersionUID = 4235745445461905007L;
	
	/**
	 * Only is_sync declares a column default, 0; the other columns declare none.
	 */
	@APK(pkField = "ckeyid")
	public static final String C_ID = "ckeyid";// 记录唯一编码：主键
	@AFIELD(field = "doctor_id")
	public static final String C_DOCTORID = "doctor_id";// 医生ID外键
	@AFIELD(field = "patient_id")
	public static final String C_PAT_ID = "patient_id";// 患者ID，外键
	@AFIELD(field = "case_id")
	public static final String C_CASE_ID = "case_id";// 病例id，外键
	@AFIELD(field = "record_content")
	public static final String C_RECORD = "record_content";// 记录内容
	@AFIELD(field = "creation_time")
	public static final String C_CREATE_DATE = "creation_time";// 创建时间
	@AFIELD(defaultValue = "0", field = "is_sync")
	public static final String C_SYNC = "is_sync";
	@AFIELD(field = "sync_time")
	public static final String C_SYNC_TIME = "sync_time";

	public String ckeyid;
	public String doctor_id;
	public String patient_id;
	public String case_id;
	public String record_content;
	public String creation_time;
	public long is_sync;
	public String sync_time;

	public String getCreation_time() {
		return creation_time;
	}

	public void setCreation_time(String creation_time) {
		this.creation_time = creation_time;
	}

	public MedicalRecord() {
	}

	/**
	 * Sets a new key and the doctor only; the content, the ids and creation_time stay null.
	 */
	public MedicalRecord(String doctor_id) {
		this.ckeyid = Utils.CreateCKeyId();
		this.doctor_id = doctor_id;
	}

	/**
	 * Takes the ids and content as given and draws a new key; creation_time is set to the
	 * formatted moment of construction, and that is the value the object keeps.
	 */
	public MedicalRecord(String patient_id, String case_id,
			String record_content, String creation_time, String doctor_id) {
		super();
		this.patient_id = patient_id;
		this.case_id = case_id;
		this.record_content = record_content;
		this.creation_time = creation_time;
		this.ckeyid = Utils.CreateCKeyId();
		this.doctor_id = doctor_id;
		this.creation_time = Utils.formatLongDateTime(new Date());
	}

	public String getCkeyid() {
		return ckeyid;
	}

	public void setCkeyid(String ckeyid) {
		this.ckeyid = ckeyid;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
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

	public String getRecord_content() {
		return record_content;
	}

	public void setRecord_content(String record_content) {
		this.record_content = record_content;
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

	/**
	 * Shows the key, patient, case, content and creation time; the doctor and sync fields are
	 * omitted.
	 */
	@Override
	public String toString() {
		return "MedicalRecord [ckeyid=" + ckeyid + ", patient_id=" + patient_id
				+ ", case_id=" + case_id + ", record_content=" + record_content
				+ ", creation_time=" + creation_time + "]";
	}

	/**
	 * Executes DD.getCreatTableSQL(MedicalRecord.class) through execSQL; a bad statement raises
	 * SQLException.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DD.getCreatTableSQL(MedicalRecord.class));
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

	}

}
