/*
 * Declares the table the same way as the other db classes: each annotated C_ constant names a
 * column and gives its default, and onCreate runs the CREATE TABLE statement that
 * DD.getCreatTableSQL builds from the class. Serializable lets a row be passed as an Intent extra.
 * The seven-argument constructor makes a new appointment under a fresh key, and the copy
 * constructor clones one under another fresh key.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;

import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

import java.io.Serializable;

/**
 * 预约提醒表 calendar: one appointment of a patient. reserve_time is "yyyy-MM-dd HH:mm:ss";
 * reminded turns 1 once the reminder has been shown.
 */
@Table(name = "calendar")
public class Calendar implements Serializable {

	private static final long serialVersionUID = 6650954512603487110L;

	/**
	 * ckeyid, a String, is the only primary key, so a copy made under a new key is stored as a
	 * separate row.
	 */
	@APK(pkField = "ckeyid")
	public static final String C_ID = "ckeyid";
	@AFIELD(field = "patient_id")
	public static final String C_PAT_ID = "patient_id";
	@AFIELD(field = "doctor_id")
	public static final String C_DOC_ID = "doctor_id";
	@AFIELD(field = "reserve_type")
	public static final String C_TYPE = "reserve_type";
	@AFIELD(field = "reserve_content")
	public static final String C_CONTENT = "reserve_content";
	@AFIELD(field = "creation_time")
	public static final String C_CREATE = "creation_time";
	@AFIELD(field = "reserve_time")
	public static final String C_START = "reserve_time";
	@AFIELD(defaultValue = "0", field = "reminded")
	public static final String C_Reminded = "reminded";
	/**
	 * Column defaults are given as strings; the duration field itself is a double.
	 */
	@AFIELD(defaultValue = "0", field = "duration")
	public static final String C_DURATION = "duration";
	@AFIELD(field = "tooth_position")
	public static final String C_TOOTH = "tooth_position";
	@AFIELD(field = "medical_place")
	public static final String C_PLACE = "medical_place";
	@AFIELD(field = "medical_chair")
	public static final String C_CHAIR = "medical_chair";
	/**
	 * The column is spelled remarke, so raw queries must use C_REMARK or that exact spelling.
	 */
	@AFIELD(field = "remarke")
	public static final String C_REMARK = "remarke";
	/**
	 * therapy_doctor_id defaults to 0 in the table, while therapy_doctor_name has no default.
	 */
	@AFIELD(defaultValue = "0", field = "therapy_doctor_id")
	public static final String C_THERAPY_DOC_ID = "therapy_doctor_id";
	@AFIELD(field = "therapy_doctor_name")
	public static final String C_THERAPY_DOC_NAME = "therapy_doctor_name";
	/**
	 * A column default of 0 matches a field left at 0, which the field comment treats as not a
	 * clinic booking.
	 */
	@AFIELD(defaultValue = "0", field = "clinic_reserve_id")
	public static final String C_CLINIC_RESERVE_ID = "clinic_reserve_id";
	@AFIELD(defaultValue = "0", field = "reserve_status")
	public static final String C_STATUS = "reserve_status";
	@AFIELD(defaultValue = "0", field = "is_sync")
	public static final String C_SYNC = "is_sync";
	@AFIELD(field = "sync_time")
	public static final String C_SYNC_TIME = "sync_time";

	public String ckeyid;
	public String patient_id;
	public String doctor_id;
	public String reserve_type;//预约类型
	public String reserve_content;
	public String creation_time;
	public String reserve_time;//开始时间
	/**
	 * A long rather than a boolean, matching the integer column.
	 */
	public long reminded;
	public double duration;//时长(小时)
	public String tooth_position;
	public String medical_place;
	public String medical_chair;
	public String remarke;
	public long therapy_doctor_id;
	public String therapy_doctor_name;
	public long clinic_reserve_id;//>0 诊所预约
	public int reserve_status;
	public long is_sync;
	public String sync_time;

	public Calendar() {
	}

	public Calendar(String patient_id, String reserve_type, String reserve_content, String creation_time,
			String reserve_time, String doctor_id, long reminded) {
		// Fields not set here keep Java defaults: duration, the therapy doctor and clinic ids,
		// reserve_status and is_sync are 0, and the other strings are null.
		this.ckeyid = Utils.CreateCKeyId();
		this.patient_id = patient_id;
		this.reserve_type = reserve_type;
		this.reserve_content = reserve_content;
		this.creation_time = creation_time;
		this.reserve_time = reserve_time;
		this.doctor_id = doctor_id;
		this.reminded = reminded;
	}

	/**
	 * A copy of the values under a new key: EditRemindCase adds it as the changed appointment and
	 * retires the original by its own key.
	 */
	public Calendar(Calendar c) {
		// A null source leaves every field at its default, ckeyid included.
		if (c == null) {
			return; // BillDetailActivity's bill path has none: EditRemindCase's own check closes it
		}
		// A new key rather than c.ckeyid, so adding the copy creates a row instead of overwriting
		// the original.
		ckeyid = Utils.CreateCKeyId();
		patient_id = c.patient_id;
		doctor_id = c.doctor_id;
		reserve_type = c.reserve_type;
		reserve_content = c.reserve_content;
		creation_time = c.creation_time;
		reserve_time = c.reserve_time;
		reminded = c.reminded;
		duration = c.duration;
		tooth_position = c.tooth_position;
		medical_place = c.medical_place;
		medical_chair = c.medical_chair;
		remarke = c.remarke;
		therapy_doctor_id = c.therapy_doctor_id;
		therapy_doctor_name = c.therapy_doctor_name;
		clinic_reserve_id = c.clinic_reserve_id;
		reserve_status = c.reserve_status;
		// Sync state is copied too, so the copy starts with the original's is_sync and sync_time.
		is_sync = c.is_sync;
		sync_time = c.sync_time;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public String getReserve_time() {
		return reserve_time;
	}

	public String getReserve_type() {
		return reserve_type;
	}

	public void setSync_time(String sync_time) {
		this.sync_time = sync_time;
	}

	public static void onCreate(SQLiteDatabase db) {
		// Creates the calendar table from the annotated constants.
		db.execSQL(DD.getCreatTableSQL(Calendar.class));
	}

	/**
	 * Empty, so upgrades leave the calendar table unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
