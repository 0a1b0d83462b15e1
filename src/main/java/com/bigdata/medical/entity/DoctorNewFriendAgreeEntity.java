/*
 * Holds two string identifiers, doctor_id and intr_id, through plain accessors with no validation
 * and no defaults beyond null.
 */
package com.bigdata.medical.entity;

public class DoctorNewFriendAgreeEntity {
	private String doctor_id;
	private String intr_id;

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public void setIntr_id(String intr_id) {
		this.intr_id = intr_id;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public String getIntr_id() {
		return intr_id;
	}

}
