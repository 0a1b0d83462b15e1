/*
 * Holds the fields for placing a patient in a group: group name and id, doctor and patient ids,
 * patient_name, ckeyid, sync and creation times, and two int flags, data_flag and ispublic. Unlike
 * GroupAddEntity it names the group by group_id and has no toString, so printing it gives Object's
 * default class-name-and-hash form.
 */
package com.bigdata.medical.entity;

public class GroupAddPatientEntity {

	private String group_name;
	private String group_id;
	private String doctor_id;
	private String patient_id;
	private String patient_name;
	private String ckeyid;
	private String sync_time;
	private String creation_time;
	/**
	 * data_flag and ispublic read 0 until set, and nothing here limits them to particular values.
	 */
	private int data_flag;
	private int ispublic;

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}

	public void setCkeyid(String ckeyid) {
		this.ckeyid = ckeyid;
	}

	public void setSync_time(String sync_time) {
		this.sync_time = sync_time;
	}

	public void setCreation_time(String creation_time) {
		this.creation_time = creation_time;
	}

	public void setData_flag(int data_flag) {
		this.data_flag = data_flag;
	}

	public void setIspublic(int ispublic) {
		this.ispublic = ispublic;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public String getPatient_name() {
		return patient_name;
	}

	public String getCkeyid() {
		return ckeyid;
	}

	public String getSync_time() {
		return sync_time;
	}

	public String getCreation_time() {
		return creation_time;
	}

	public int getData_flag() {
		return data_flag;
	}

	public int getIspublic() {
		return ispublic;
	}

}
