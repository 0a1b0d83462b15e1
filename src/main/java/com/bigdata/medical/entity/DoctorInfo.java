/*
 * Carries a doctor's profile plus a sortable count, built either empty or copied from a Doctor
 * record. compareTo looks only at count, so sorting a list of these ranks doctors by that number
 * and ignores every other field.
 */
package com.bigdata.medical.entity;

import com.bigdata.medical.db.Doctor;

import java.io.Serializable;

public class DoctorInfo implements Serializable, Comparable<DoctorInfo> {
	private static final long serialVersionUID = 4171612176531316283L;

	public String doctor_certificate;
	public String doctor_degree;
	public String doctor_dept;
	public String doctor_hospital;
	public long doctor_id;
	public String doctor_image;
	public long doctor_is_verified;
	public String doctor_name;
	public String doctor_phone;
	public String doctor_position;
	public String doctor_verify_reason;
	public long is_open;
	public String user_id;
	public int is_expert;
	/**
	 * Neither constructor changes this, so it reads "S_DEFAULT" until some later assignment.
	 */
	public String template_id = "S_DEFAULT";
	public long keyid;
	public int Wexin;
	public int count;
	public int star_level;

	public DoctorInfo() {

	}

	public DoctorInfo(Doctor doc) {
		// Copies profile fields from doc; doctor_verify_reason, Wexin, count and star_level keep
		// their defaults, and a null doc throws NullPointerException on this first read.
		this.doctor_certificate = doc.doctor_certificate;
		this.doctor_degree = doc.doctor_degree;
		this.doctor_dept = doc.doctor_dept;
		this.doctor_hospital = doc.getDoctor_hospital();
		this.doctor_id = doc.doctor_id;
		this.doctor_image = doc.doctor_image;
		this.doctor_is_verified = doc.doctor_is_verified;
		this.doctor_name = doc.doctor_name;
		this.doctor_phone = doc.doctor_phone;
		this.doctor_position = doc.doctor_position;
		this.is_open = doc.is_open;
		this.user_id = doc.user_id;
		this.is_expert = doc.is_expert;
		this.keyid = doc.keyid;
	}

	// Orders by count, highest first.
	@Override
	public int compareTo(DoctorInfo another) {
		// For counts 7 and 3 the first branch gives -1, so an ascending sort puts the 7 first.
		int c = 1;
		try {
			if (count > another.count) {
				c = -1;
			} else if (count == another.count) {
				c = 0;
			} else if (count < another.count) {
				c = 1;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}

		return c;
	}

}
