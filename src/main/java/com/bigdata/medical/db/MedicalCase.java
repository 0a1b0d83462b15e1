/*
 * Holds one row of the medical-case table, linking a doctor and a patient by id strings to a case
 * name, an integer status and several time strings. The annotated static constants give the column
 * names, the key column and the defaults, and the public fields of the same names carry one row's
 * values. Four constructors cover an empty object, a new case for a doctor, a fully described new
 * case and a copy of an existing case. Only the doctor constructor and the full constructor draw a
 * new key. onCreate runs on a given database.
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

/**
 * 说明:
 *         病例表  medical_case
 */
@Table(name="medical_case")
public class MedicalCase implements Serializable {

	private static final long serialVersionUID = -8632077018391054077L;

	@APK(pkField="ckeyid")
	public static final String C_ID="ckeyid";
	@AFIELD(field="patient_id")
	public static   String C_PAT_ID="patient_id";
	@AFIELD(field="doctor_id")
	public static final String C_DOCTORID="doctor_id";
	@AFIELD(field="case_name")
	public static  String C_NAME = "case_name";
	@AFIELD(defaultValue="0",field="case_status")
	public static   String C_STATE = "case_status";
	/**
	 * The implant, next-reserve and repair time columns declare the text default 1900-01-01
	 * 00:00:00 for rows that omit them.
	 */
	@AFIELD(defaultValue="1900-01-01 00:00:00",field="implant_time")
	public static   String C_PLANT_TIME = "implant_time";
	@AFIELD(defaultValue="1900-01-01 00:00:00",field="next_reserve_time")
	public static   String C_RESERVE_TIME = "next_reserve_time";
	@AFIELD(defaultValue="1900-01-01 00:00:00",field="repair_time")
	public static   String C_REPAIR_TIME = "repair_time";
	@AFIELD(field="repair_doctor")
	public static   String C_REPAIR_DOC = "repair_doctor";
	@AFIELD(field="creation_time")
	public static   String C_CREATE = "creation_time";
	@AFIELD(defaultValue="0",field="is_sync")
	public static final String C_SYNC = "is_sync";
	@AFIELD(field="sync_time")
	public static final String C_SYNC_TIME = "sync_time";

	/**
	 * Times are kept as strings in whatever form callers or Utils.formatLongDateTime supply;
	 * nothing here parses or checks them.
	 */
	public String ckeyid;
	public String doctor_id;// 医生ID
	public String case_name;// 病例名称
	public String patient_id;// 患者ID
	public int case_status;// 病例状态
	public String implant_time;// 种植时间
	public String next_reserve_time;// 下次预约时间
	public String repair_time;// 送修时间
	public String repair_doctor;// 送修医生
	public String creation_time;// 创建时间
	public long is_sync;
	public String sync_time;

	/**
	 * Sets only the doctor and a new key; creation_time and the other fields stay null or 0,
	 * unlike with the full constructor.
	 */
	public MedicalCase(String doctor_id) {
		super();
		this.doctor_id=doctor_id;
		this.ckeyid=Utils.CreateCKeyId();
	}
	public MedicalCase() {
		super();
	}
	/**
	 * Fills the descriptive fields from the arguments, then draws a new key and sets creation_time
	 * to the formatted current time; is_sync stays 0.
	 */
	public MedicalCase(String case_name, String patient_id, int case_status,
			String implant_time, String next_reserve_time, String repair_time,
			long creation_time, String doctor_id,String repair_doctor) {
		super();
		this.case_name = case_name;
		this.patient_id = patient_id;
		this.case_status = case_status;
		this.implant_time = implant_time;
		this.next_reserve_time = next_reserve_time;
		this.repair_time = repair_time;
		this.doctor_id = doctor_id;
		this.repair_doctor=repair_doctor;
		
		this.ckeyid=Utils.CreateCKeyId();
		this.creation_time=Utils.formatLongDateTime(new Date());
	}
	/**
	 * Copies field by field and keeps the source's key, so the copy stands for the same row. The
	 * fields are Strings and primitives, so later changes to either object don't reach the other.
	 * A null source yields an object with every field at its Java default instead of throwing.
	 */
	public MedicalCase(MedicalCase cc){
		if(cc!=null){
			this.ckeyid=cc.ckeyid;
			this.case_name=cc.case_name;
			this.patient_id=cc.patient_id;
			this.case_status=cc.case_status;
			this.implant_time=cc.implant_time;
			this.next_reserve_time=cc.next_reserve_time;
			this.repair_time=cc.repair_time;
			this.creation_time=cc.creation_time;
			this.doctor_id=cc.doctor_id;
			this.repair_doctor=cc.repair_doctor;
			this.is_sync=cc.is_sync;
		}
		
	}
	public String getCkeyid() {
		return ckeyid;
	}

	public void setCkeyid(String ckeyid) {
		this.ckeyid = ckeyid;
	}

	public String getCase_name() {
		return case_name;
	}

	public void setCase_name(String case_name) {
		this.case_name = case_name;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	public int getCase_status() {
		return case_status;
	}

	public void setCase_status(int case_status) {
		this.case_status = case_status;
	}

	public String getImplant_time() {
		return implant_time;
	}

	public void setImplant_time(String implant_time) {
		this.implant_time = implant_time;
	}

	public String getNext_reserve_time() {
		return next_reserve_time;
	}

	public void setNext_reserve_time(String next_reserve_time) {
		this.next_reserve_time = next_reserve_time;
	}

	public String getRepair_time() {
		return repair_time;
	}

	public void setRepair_time(String repair_time) {
		this.repair_time = repair_time;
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
	
	

	public String getRepair_doctor() {
		return repair_doctor;
	}
	public void setRepair_doctor(String repair_doctor) {
		this.repair_doctor = repair_doctor;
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
	 * Leaves out doctor_id, repair_doctor and the sync fields.
	 */
	@Override
	public String toString() {
		return "MedicalCase [ckeyid=" + ckeyid + ", case_name=" + case_name
				+ ", patient_id=" + patient_id + ", case_status=" + case_status
				+ ", implant_time=" + implant_time + ", next_reserve_time="
				+ next_reserve_time + ", repair_time=" + repair_time
				+ ", creation_time=" + creation_time + "]";
	}

	/**
	 * Executes DD.getCreatTableSQL(MedicalCase.class) on the given database; unlike Material, it
	 * logs nothing.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DD.getCreatTableSQL(MedicalCase.class));
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}


}
