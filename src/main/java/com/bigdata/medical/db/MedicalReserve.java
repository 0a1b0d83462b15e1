/*
 * Holds one appointment row: a key, a doctor id string, and a patient id, a case id and three
 * times, all held as long numbers. Annotated static constants name the columns and the key, and
 * the public fields of the same names carry the values. The only constructor requires a doctor id
 * and draws a key. A class that declares a constructor gets no implicit empty one, so every
 * instance has a generated key unless setCkeyid replaces it.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;

import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

/**
 * 说明: 预约表 medical_reserve
 */

@Table(name = "medical_reserve")
public class MedicalReserve {

	@APK(pkField = "ckeyid")
	public static final String C_ID = "ckeyid";// 预约唯一编码：主键
	@AFIELD(field = "doctor_id")
	public static final String C_DOCTORID = "doctor_id";// 医生ID外键
	@AFIELD(field = "patient_id")
	public static final String C_PAT_ID = "patient_id";// 患者ID，外键
	@AFIELD(field = "case_id")
	public static final String C_CASE_ID = "case_id";// 病例id，外键
	@AFIELD(field = "reserve_time")
	public static final String C_RESERVE_TIME = "reserve_time";// 预约时间
	@AFIELD(field = "actual_time")
	public static final String C_ACTUAL_TIME = "actual_time";// 实到时间
	@AFIELD(field = "creation_time")
	public static final String C_creation_time = "creation_time";// 创建时间
	@AFIELD(defaultValue = "0", field = "is_sync")
	public static final String C_SYNC = "is_sync";
	@AFIELD(field = "sync_time")
	public static final String C_SYNC_TIME = "sync_time";

	public String ckeyid;
	public String doctor_id;
	/**
	 * Unlike the string ids in the other tables, patient_id and case_id are longs here, so they
	 * start at 0 rather than null.
	 */
	public long patient_id;
	public long case_id;
	/**
	 * The reserve, actual and creation times are plain longs that start at 0; nothing here
	 * converts or checks them.
	 */
	public long reserve_time;
	public long actual_time;
	public long creation_time;
	public long is_sync;
	public String sync_time;

	public MedicalReserve(String doctor_id) {
		super();
		this.doctor_id = doctor_id;
		this.ckeyid = Utils.CreateCKeyId();
	}

	public String getCkeyid() {
		return ckeyid;
	}

	public void setCkeyid(String ckeyid) {
		this.ckeyid = ckeyid;
	}

	public long getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(long patient_id) {
		this.patient_id = patient_id;
	}

	public long getCase_id() {
		return case_id;
	}

	public void setCase_id(long case_id) {
		this.case_id = case_id;
	}

	public long getReserve_time() {
		return reserve_time;
	}

	public void setReserve_time(long reserve_time) {
		this.reserve_time = reserve_time;
	}

	public long getActual_time() {
		return actual_time;
	}

	public void setActual_time(long actual_time) {
		this.actual_time = actual_time;
	}

	/**
	 * These accessor names keep the lowercase creation_time spelling of the field.
	 */
	public long getcreation_time() {
		return creation_time;
	}

	public void setcreation_time(long creation_time) {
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

	/**
	 * Omits doctor_id and the sync fields.
	 */
	@Override
	public String toString() {
		return "MedicalReserve [ckeyid=" + ckeyid + ", patient_id="
				+ patient_id + ", case_id=" + case_id + ", reserve_time="
				+ reserve_time + ", actual_time=" + actual_time
				+ ", creation_time=" + creation_time + "]";
	}

	/**
	 * Executes DD.getCreatTableSQL(MedicalReserve.class) on the given database; an invalid
	 * statement makes execSQL throw SQLException.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DD.getCreatTableSQL(MedicalReserve.class));
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	
}
