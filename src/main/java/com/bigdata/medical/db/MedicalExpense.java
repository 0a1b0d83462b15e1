/*
 * Holds one row of the expense table: a charge that ties a doctor, patient, case and material
 * together by id strings and records a quantity, a unit price and a total amount. Annotated static
 * constants give the column names, the key column and the defaults, and the public fields of the
 * same names carry one row's values. The seven-argument constructor builds a new charge, drawing a
 * key and stamping the creation time. A doctor-only constructor draws a key but leaves everything
 * else empty.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;

import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

import java.util.Date;

/**
 * 说明:
 *         费用表 medical_expense 
 */
@Table(name = "medical_expense")
public class MedicalExpense {

	@APK(pkField = "ckeyid")
	public static final String C_ID = "ckeyid";
	@AFIELD(field = "doctor_id")
	public static final String C_DOCTORID = "doctor_id";
	@AFIELD(field = "patient_id")
	public static String C_PAT_ID = "patient_id";
	@AFIELD(field = "case_id")
	public static String C_CASE_ID = "case_id";
	@AFIELD(field = "mat_id")
	public static String C_MAT_ID = "mat_id";
	/**
	 * Quantity, unit price and total all declare a column default of 0.
	 */
	@AFIELD(defaultValue = "0", field = "expense_num")
	public static String C_NUM = "expense_num";
	@AFIELD(defaultValue = "0", field = "expense_price")
	public static String C_PRICE = "expense_price";
	@AFIELD(defaultValue = "0", field = "expense_money")
	public static String C_MONEY = "expense_money";
	/**
	 * This creation_time column declares the default "0", while rows built by the full constructor
	 * carry a formatted timestamp string.
	 */
	@AFIELD(defaultValue = "0", field = "creation_time")
	public static String C_CREATE = "creation_time";
	@AFIELD(defaultValue="0",field="is_sync")
	public static final String C_SYNC = "is_sync";
	@AFIELD(field="sync_time")
	public static final String C_SYNC_TIME = "sync_time";

	public String ckeyid;
	public String doctor_id;// 医生ID 外键
	public String patient_id;// 患者ID
	public String case_id;// 病例ID
	public String mat_id;// 材料ID
	public int expense_num;// 材料数量
	public double expense_price;// 材料价格
	/**
	 * Stored exactly as passed in; no code here multiplies expense_num by expense_price, so a
	 * caller charging 3 units at 25.5 must supply 76.5 itself.
	 */
	public double expense_money;// 花费金额
	public String creation_time;// 创建时间

	public String getCreation_time() {
		return creation_time;
	}

	public void setCreation_time(String creation_time) {
		this.creation_time = creation_time;
	}
	public long is_sync;
	public String sync_time;

	public MedicalExpense() {
	}

	/**
	 * Sets a new key and the doctor only; patient, case, material, amounts and creation_time stay
	 * empty.
	 */
	public MedicalExpense(String doctor_id) {
		this.ckeyid= Utils.CreateCKeyId();
		this.doctor_id=doctor_id;
	}
	
	/**
	 * Copies the ids and amounts as given, then adds a fresh key and uses the formatted current
	 * time as creation_time.
	 */
	public MedicalExpense(String patient_id, String case_id, String mat_id,
			int expense_num, double expense_price, double expense_money,
			String doctor_id) {
		super();
		this.patient_id = patient_id;
		this.case_id = case_id;
		this.mat_id = mat_id;
		this.expense_num = expense_num;
		this.expense_price = expense_price;
		this.expense_money = expense_money;
		this.ckeyid=Utils.CreateCKeyId();
		this.doctor_id = doctor_id;
		this.creation_time=Utils.formatLongDateTime(new Date());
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

	public String getMat_id() {
		return mat_id;
	}

	public void setMat_id(String mat_id) {
		this.mat_id = mat_id;
	}

	public int getExpense_num() {
		return expense_num;
	}

	public void setExpense_num(int expense_num) {
		this.expense_num = expense_num;
	}

	public double getExpense_price() {
		return expense_price;
	}

	public void setExpense_price(double expense_price) {
		this.expense_price = expense_price;
	}

	public double getExpense_money() {
		return expense_money;
	}

	public void setExpense_money(double expense_money) {
		this.expense_money = expense_money;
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
	 * Leaves out doctor_id, is_sync and sync_time.
	 */
	@Override
	public String toString() {
		return "MedicalExpense [ckeyid=" + ckeyid + ", patient_id="
				+ patient_id + ", case_id=" + case_id + ", mat_id=" + mat_id
				+ ", expense_num=" + expense_num + ", expense_price="
				+ expense_price + ", expense_money=" + expense_money
				+ ", creation_time=" + creation_time + "]";
	}

	/**
	 * Executes the string that DD.getCreatTableSQL returns for MedicalExpense.class; an invalid
	 * statement makes execSQL throw SQLException.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DD.getCreatTableSQL(MedicalExpense.class));
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
