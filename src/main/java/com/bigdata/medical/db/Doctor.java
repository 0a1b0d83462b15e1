/*
 * Declares the table by annotation like the other db classes: each C_ constant names a column and,
 * through AFIELD, may give it a default, and onCreate runs the CREATE TABLE statement that
 * DD.getCreatTableSQL builds from the class. Serializable lets a doctor be passed as an Intent
 * extra. The profile text fields have getters or setters, while flags such as is_open, is_expert
 * and is_sign are public and read directly.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;

import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

import java.io.Serializable;

/**
 * 医生表 doctor: the user's own profile (user_id "") and the doctor friends (user_id = the user's
 * id). Rows are found by doctor_id; the table has no key of its own.
 */
@Table(name = "doctor")
public class Doctor implements Serializable {

	private static final long serialVersionUID = 3185537413958421960L;

	/**
	 * doctor_id defaults to 0 in the column and is a long in Java, so code comparing it with
	 * string ids must convert one side.
	 */
	@AFIELD(defaultValue = "0", field = "doctor_id")
	public static final String C_DOC_ID = "doctor_id";
	@AFIELD(field = "doctor_name")
	public static final String C_NAME = "doctor_name";
	@AFIELD(field = "doctor_phone")
	public static final String C_PHONE = "doctor_phone";
	@AFIELD(field = "doctor_dept")
	public static final String C_DEPT = "doctor_dept";
	@AFIELD(field = "doctor_hospital")
	public static final String C_HOSPITAL = "doctor_hospital";
	@AFIELD(field = "doctor_degree")
	public static final String C_DEGREE = "doctor_degree";
	@AFIELD(field = "doctor_position")
	public static final String C_POSITION = "doctor_position";
	@AFIELD(field = "doctor_certificate")
	public static final String C_CERTIFICATE = "doctor_certificate";
	/**
	 * A row written without this value reads as 0, which under the field comment means not
	 * verified.
	 */
	@AFIELD(defaultValue = "0", field = "doctor_is_verified")
	public static final String C_VERIFIED = "doctor_is_verified";
	@AFIELD(field = "doctor_verify_reason")
	public static final String C_VERIFY_REASON = "doctor_verify_reason";
	@AFIELD(field = "doctor_image")
	public static final String C_IMAGE = "doctor_image";
	/**
	 * The column default of 0 is the non-male case of the field comment.
	 */
	@AFIELD(defaultValue = "0", field = "doctor_gender")
	public static final String C_GENDER = "doctor_gender";
	@AFIELD(field = "doctor_age")
	public static final String C_AGE = "doctor_age";
	@AFIELD(field = "doctor_birthday")
	public static final String C_BIRTHDAY = "doctor_birthday";
	@AFIELD(field = "doctor_cv")
	public static final String C_CV = "doctor_cv";
	@AFIELD(field = "doctor_skill")
	public static final String C_SKILL = "doctor_skill";
	/**
	 * is_open, is_expert and is_sign all default to 0, both in the column and in a new object.
	 */
	@AFIELD(defaultValue = "0", field = "is_open")
	public static final String C_IS_OPEN = "is_open";
	@AFIELD(defaultValue = "0", field = "is_expert")
	public static final String C_IS_EXPERT = "is_expert";
	@AFIELD(defaultValue = "0", field = "is_sign")
	public static final String C_IS_SIGN = "is_sign";
	@AFIELD(field = "user_id")
	public static final String C_USER_ID = "user_id";
	/**
	 * The column default S_DEFAULT matches the field initialiser, so a row written without a
	 * template and a fresh Doctor object agree.
	 */
	@AFIELD(defaultValue = "S_DEFAULT", field = "template_id")
	public static final String C_TEMPLATE = "template_id";
	/**
	 * keyid is an ordinary long column defaulting to 0; it carries no APK annotation.
	 */
	@AFIELD(defaultValue = "0", field = "keyid")
	public static final String C_KEYID = "keyid";

	public long doctor_id;
	public String doctor_name;
	public String doctor_phone;
	public String doctor_dept;
	public String doctor_hospital;
	public String doctor_degree;//学历
	public String doctor_position;//职称
	public String doctor_certificate;
	public int doctor_is_verified;//1 已认证
	public String doctor_verify_reason;
	public String doctor_image;
	public int doctor_gender;//>0 男
	/**
	 * Integer rather than int, so an unknown age stays null; unboxing a null from getDoctor_age
	 * into an int throws NullPointerException.
	 */
	public Integer doctor_age;
	public String doctor_birthday;
	public String doctor_cv;//简历
	public String doctor_skill;//擅长
	public int is_open;//好友状态
	public int is_expert;
	public int is_sign;
	public String user_id = "";
	public String template_id = "S_DEFAULT";//提醒模板
	public long keyid;

	public long getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(long doctor_id) {
		this.doctor_id = doctor_id;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public void setDoctor_phone(String doctor_phone) {
		this.doctor_phone = doctor_phone;
	}

	public String getDoctor_hospital() {
		return doctor_hospital;
	}

	public String getDoctor_degree() {
		return doctor_degree;
	}

	public String getDoctor_position() {
		return doctor_position;
	}

	public String getDoctor_certificate() {
		return doctor_certificate;
	}

	public int getDoctor_is_verified() {
		return doctor_is_verified;
	}

	public String getDoctor_verify_reason() {
		return doctor_verify_reason;
	}

	public int getDoctor_gender() {
		return doctor_gender;
	}

	public Integer getDoctor_age() {
		return doctor_age;
	}

	public String getDoctor_birthday() {
		return doctor_birthday;
	}

	public String getDoctor_cv() {
		return doctor_cv;
	}

	public void setDoctor_cv(String doctor_cv) {
		this.doctor_cv = doctor_cv;
	}

	public String getDoctor_skill() {
		return doctor_skill;
	}

	public void setDoctor_skill(String doctor_skill) {
		this.doctor_skill = doctor_skill;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public static void onCreate(SQLiteDatabase db) {
		// Creates the doctor table from the annotated constants.
		db.execSQL(DD.getCreatTableSQL(Doctor.class));
	}

	/**
	 * Empty, so a version change leaves the doctor table as it is.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
