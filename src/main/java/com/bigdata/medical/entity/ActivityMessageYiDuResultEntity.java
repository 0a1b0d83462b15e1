/*
 * Holds one message record: its KeyId, message_id, message_type, message_content, doctor_id,
 * is_read flag and create_time. Its fields match ActivityMessageWeiDuReaultEntity one for one in
 * name and type, so code moving a record between the two can copy each pair directly.
 */
package com.bigdata.medical.entity;

public class ActivityMessageYiDuResultEntity {
	private int KeyId;
	private String message_id;
	private String message_type;
	private String message_content;
	private int doctor_id;
	/**
	 * is_read is a plain int with no range check, so any int the setter receives is stored as is.
	 */
	private int is_read;
	private String create_time;

	public void setKeyId(int KeyId) {
		this.KeyId = KeyId;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public void setDoctor_id(int doctor_id) {
		this.doctor_id = doctor_id;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getKeyId() {
		return KeyId;
	}

	public String getMessage_id() {
		return message_id;
	}

	public String getMessage_type() {
		return message_type;
	}

	public String getMessage_content() {
		return message_content;
	}

	public int getDoctor_id() {
		return doctor_id;
	}

	public int getIs_read() {
		return is_read;
	}

	public String getCreate_time() {
		return create_time;
	}

}
