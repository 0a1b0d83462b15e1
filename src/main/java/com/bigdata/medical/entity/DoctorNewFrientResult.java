/*
 * Holds one notification between a sending doctor and a receiver: each side's id, name and image,
 * plus the notification's type, content, status, creation time and keyid. Every identifier is a
 * String except keyid, and notification_status is the only other int. The class does no parsing or
 * checking, so each field stays null or zero until its setter runs.
 */
package com.bigdata.medical.entity;

public class DoctorNewFrientResult {
	private String doctor_image;
	private String doctor_name;
	/**
	 * doctor_id is a String here, while ActivityMessageWeiDuReaultEntity and
	 * ActivityMessageYiDuResultEntity keep doctor_id as an int, so values need converting when
	 * moving between them.
	 */
	private String doctor_id;
	private String receiver_id;
	private String receiver_name;
	private String notification_type;
	private String notification_content;
	/**
	 * Stored as given; nothing here maps status numbers to meanings or limits their range.
	 */
	private int notification_status;
	private String creation_time;
	private int keyid;
	private String receiver_image;

	public void setKeyid(int keyid) {
		this.keyid = keyid;
	}

	public void setDoctor_image(String doctor_image) {
		this.doctor_image = doctor_image;
	}

	public void setReceiver_image(String receiver_image) {
		this.receiver_image = receiver_image;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public void setReceiver_id(String receiver_id) {
		this.receiver_id = receiver_id;
	}

	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}

	public void setNotification_type(String notification_type) {
		this.notification_type = notification_type;
	}

	public void setNotification_content(String notification_content) {
		this.notification_content = notification_content;
	}

	public void setNotification_status(int notification_status) {
		this.notification_status = notification_status;
	}

	public void setCreation_time(String creation_time) {
		this.creation_time = creation_time;
	}

	public int getKeyid() {
		return keyid;
	}

	public String getDoctor_image() {
		return doctor_image;
	}

	public String getReceiver_image() {
		return receiver_image;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public String getReceiver_id() {
		return receiver_id;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public String getNotification_type() {
		return notification_type;
	}

	public String getNotification_content() {
		return notification_content;
	}

	public int getNotification_status() {
		return notification_status;
	}

	public String getCreation_time() {
		return creation_time;
	}

}
