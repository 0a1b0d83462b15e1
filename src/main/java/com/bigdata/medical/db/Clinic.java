/*
 * Serializable, so a clinic, together with its seats and pictures, can go into an Intent extra or
 * a Bundle. Seats and ClinicInfo start as empty lists, so reading them before anything fills them
 * gives empty lists rather than null.
 */
package com.bigdata.medical.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A clinic as the clinic server sends it (Gson keys = field names); the detail carries its
 * summary, seats and pictures.
 */
public class Clinic implements Serializable {

	private static final long serialVersionUID = 2461375916645083401L;

	public long clinic_id;
	public String clinic_name;
	public String clinic_address;
	public String clinic_location;
	public String clinic_phone;
	public String business_hours;
	public String clinic_image;
	public String clinic_img;
	public int sign_status;//>0 已签约
	/**
	 * The field has the same name as its type; inside this class, where an expression is expected,
	 * ClinicSummary refers to the field.
	 */
	public ClinicSummary ClinicSummary;
	public List<Seat> Seats = new ArrayList<Seat>();
	public List<ClinicImgInfo> ClinicInfo = new ArrayList<ClinicImgInfo>();

	public String getClinic_name() {
		return clinic_name;
	}

	public void setClinic_name(String clinic_name) {
		this.clinic_name = clinic_name;
	}

	public void setClinic_id(long clinic_id) {
		this.clinic_id = clinic_id;
	}

	public String getClinic_phone() {
		return clinic_phone;
	}

	public String getClinic_location() {
		return clinic_location;
	}

	public String getBusiness_hours() {
		return business_hours;
	}

	public int getSign_status() {
		return sign_status;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it change the clinic.
	 */
	public List<Seat> getSeats() {
		return Seats;
	}

	/**
	 * Same as getSeats: the picture list is returned live.
	 */
	public List<ClinicImgInfo> getClinicInfo() {
		return ClinicInfo;
	}
}
