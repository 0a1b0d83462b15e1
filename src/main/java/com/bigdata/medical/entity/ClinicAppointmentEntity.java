/*
 * Groups appointment objects under one time string; the constructor starts each instance with an
 * empty, non-null list.
 */
package com.bigdata.medical.entity;

import java.util.ArrayList;
import java.util.List;

public class ClinicAppointmentEntity {

	public String time;
	public List<Object> appointment;

	public ClinicAppointmentEntity(String t) {
		this.time = t;
		this.appointment = new ArrayList<Object>();
	}

}
