/*
 * Holds a request built by the sender before it goes out. Only receiver_id can be read back
 * through a getter; doctor_id, the notification type and content, and creation_time can only be
 * set in this class.
 */
package com.bigdata.medical.db;

/**
 * A friend request to send: doctor_id asks receiver_id.
 */
public class AddDoctorObject {
	private String doctor_id;
	private String receiver_id;
	private String notification_type;
	private String notification_content;
	private String creation_time;

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public void setReceiver_id(String receiver_id) {
		this.receiver_id = receiver_id;
	}

	public String getReceiver_id() {
		return receiver_id;
	}

	public void setNotification_type(String notification_type) {
		this.notification_type = notification_type;
	}

	public void setNotification_content(String notification_content) {
		this.notification_content = notification_content;
	}

	public void setCreation_time(String creation_time) {
		this.creation_time = creation_time;
	}
}
