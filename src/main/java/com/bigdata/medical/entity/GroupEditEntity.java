/*
 * Holds the same group fields as GroupAddEntity plus an int KeyId that GroupAddEntity lacks. There
 * is no toString here, and every field reads null or 0 until its setter runs.
 */
package com.bigdata.medical.entity;

public class GroupEditEntity {
	/**
	 * KeyId is an int here, while SeatInfo and SeatImgInfo use long, so values above
	 * Integer.MAX_VALUE cannot be held in this class.
	 */
	private int KeyId;
	private String group_name;
	private String group_descrption;
	private String doctor_id;
	private String ckeyid;
	private String sync_time;
	private String creation_time;
	private int data_flag;

	public void setKeyId(int KeyId) {
		this.KeyId = KeyId;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setGroup_descrption(String group_descrption) {
		this.group_descrption = group_descrption;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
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

	public int getKeyId() {
		return KeyId;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getGroup_descrption() {
		return group_descrption;
	}

	public String getDoctor_id() {
		return doctor_id;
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

}
