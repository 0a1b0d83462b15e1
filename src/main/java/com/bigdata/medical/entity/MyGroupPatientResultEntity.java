/*
 * Holds one patient row for a doctor's group: identifiers, contact and age and gender fields,
 * transfer and introducer details, status, NickName, and a separate isCkecked flag. isCkecked
 * starts false and uses a boolean-style getter isCkecked with setter setCkecked, so its accessors
 * differ in form from the get/set pairs of every other field.
 */
package com.bigdata.medical.entity;

public class MyGroupPatientResultEntity {

	private int KeyId;
	private String ckeyid;
	private String patient_name;
	private String patient_phone;
	private int patient_gender;
	private int patient_age;
	/**
	 * weixin_id is typed Object, so its setter accepts any reference type and callers must cast or
	 * call toString before treating the value as text.
	 */
	private Object weixin_id;
	/**
	 * is_transfer and patient_status are plain ints with no range checks here; they read 0 until
	 * set.
	 */
	private int is_transfer;
	private String target_doctor_name;
	private int expense_num;
	private String introducer_id;
	private String intr_name;
	private String creation_time;
	private int patient_status;
	/**
	 * doctor_id is an int here, matching GroupNameByPatientAndDoctorResultEntitiy but not the
	 * String doctor_id of GroupAddPatientEntity.
	 */
	private int doctor_id;
	private String NickName;
	/**
	 * The only field with an explicit initializer; each new instance starts unchecked.
	 */
	private boolean isCkecked = false;

	public boolean isCkecked() {
		return isCkecked;
	}

	/**
	 * Under JavaBeans naming, isCkecked and setCkecked together expose a boolean property called
	 * ckecked to tools that derive properties from accessor names.
	 */
	public void setCkecked(boolean isCkecked) {
		this.isCkecked = isCkecked;
	}

	public void setKeyId(int KeyId) {
		this.KeyId = KeyId;
	}

	public void setCkeyid(String ckeyid) {
		this.ckeyid = ckeyid;
	}

	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}

	public void setPatient_phone(String patient_phone) {
		this.patient_phone = patient_phone;
	}

	public void setPatient_gender(int patient_gender) {
		this.patient_gender = patient_gender;
	}

	public void setPatient_age(int patient_age) {
		this.patient_age = patient_age;
	}

	public void setWeixin_id(Object weixin_id) {
		this.weixin_id = weixin_id;
	}

	public void setIs_transfer(int is_transfer) {
		this.is_transfer = is_transfer;
	}

	public void setTarget_doctor_name(String target_doctor_name) {
		this.target_doctor_name = target_doctor_name;
	}

	public void setExpense_num(int expense_num) {
		this.expense_num = expense_num;
	}

	public void setIntroducer_id(String introducer_id) {
		this.introducer_id = introducer_id;
	}

	public void setIntr_name(String intr_name) {
		this.intr_name = intr_name;
	}

	public void setCreation_time(String creation_time) {
		this.creation_time = creation_time;
	}

	public void setPatient_status(int patient_status) {
		this.patient_status = patient_status;
	}

	public void setDoctor_id(int doctor_id) {
		this.doctor_id = doctor_id;
	}

	public void setNickName(String NickName) {
		this.NickName = NickName;
	}

	public int getKeyId() {
		return KeyId;
	}

	public String getCkeyid() {
		return ckeyid;
	}

	public String getPatient_name() {
		return patient_name;
	}

	public String getPatient_phone() {
		return patient_phone;
	}

	public int getPatient_gender() {
		return patient_gender;
	}

	public int getPatient_age() {
		return patient_age;
	}

	public Object getWeixin_id() {
		return weixin_id;
	}

	public int getIs_transfer() {
		return is_transfer;
	}

	public String getTarget_doctor_name() {
		return target_doctor_name;
	}

	public int getExpense_num() {
		return expense_num;
	}

	public String getIntroducer_id() {
		return introducer_id;
	}

	public String getIntr_name() {
		return intr_name;
	}

	public String getCreation_time() {
		return creation_time;
	}

	public int getPatient_status() {
		return patient_status;
	}

	public int getDoctor_id() {
		return doctor_id;
	}

	public String getNickName() {
		return NickName;
	}

}
