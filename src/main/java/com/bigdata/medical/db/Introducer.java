/*
 * Maps one introducer row for the local database. The static column-name constants carry the
 * annotations that DD reads to build the table's SQL, and the public fields of the same names hold
 * one row's values. The constructors give every new introducer a fresh ckeyid from
 * Utils.CreateCKeyId. The sync fields are set afterwards through the setters, and onCreate has to
 * run when the database is first created.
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
 * 介绍人表 introducer. intr_id is the doctor id when the introducer is a doctor friend, else 0.
 */
@Table(name = "introducer")
public class Introducer implements Serializable {

	private static final long serialVersionUID = 5203718866103951742L;

	/**
	 * ckeyid is the primary key column. Its value comes from the constructor's CreateCKeyId, so a
	 * row has its key before it is ever stored.
	 */
	@APK(pkField = "ckeyid")
	public static final String C_ID = "ckeyid";
	@AFIELD(defaultValue = "0", field = "intr_id")
	public static final String C_INTR_ID = "intr_id";
	@AFIELD(field = "intr_name")
	public static final String C_NAME = "intr_name";
	@AFIELD(field = "intr_phone")
	public static final String C_PHONE = "intr_phone";
	@AFIELD(defaultValue = "0", field = "intr_level")
	public static final String C_LEVEL = "intr_level";
	@AFIELD(field = "doctor_id")
	public static final String C_DOCTORID = "doctor_id";
	@AFIELD(field = "short_url")
	public static final String C_SHORT_URL = "short_url";
	@AFIELD(defaultValue = "0", field = "is_sync")
	public static final String C_SYNC = "is_sync";
	@AFIELD(field = "sync_time")
	public static final String C_SYNC_TIME = "sync_time";

	public String ckeyid;
	public long intr_id;
	public String intr_name;
	public String intr_phone;
	public int intr_level;//星级
	public String doctor_id;
	public String short_url;
	public long is_sync;
	public String sync_time;

	/**
	 * Leaves every field at its default, so ckeyid stays null until something sets it.
	 */
	public Introducer() {
	}

	/**
	 * Without an intr_id the introducer is not a doctor friend, so 0 is passed on, which matches
	 * the column's default.
	 */
	public Introducer(String intr_name, String intr_phone, int intr_level, String doctor_id) {
		this(0, intr_name, intr_phone, intr_level, doctor_id);
	}

	public Introducer(long intr_id, String intr_name, String intr_phone, int intr_level, String doctor_id) {
		this.ckeyid = Utils.CreateCKeyId();
		this.intr_id = intr_id;
		this.intr_name = intr_name;
		this.intr_phone = intr_phone;
		this.intr_level = intr_level;
		this.doctor_id = doctor_id;
	}

	/**
	 * The constructors never set short_url, is_sync or sync_time, so these setters are the only
	 * way they are filled; until then they stay null, 0 and null.
	 */
	public void setShort_url(String short_url) {
		this.short_url = short_url;
	}

	public void setIs_sync(long is_sync) {
		this.is_sync = is_sync;
	}

	public void setSync_time(String sync_time) {
		this.sync_time = sync_time;
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DD.getCreatTableSQL(Introducer.class));
	}

	/**
	 * The body is empty, so a database version change leaves the introducer table as it is.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
