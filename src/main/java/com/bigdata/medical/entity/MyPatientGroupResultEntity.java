/*
 * Carries one group's key, name and patient count. It has only getters, so nothing here fills or
 * changes the values.
 */
package com.bigdata.medical.entity;

/**
 * One patient group of the doctor, as GroupsHandler sends it.
 */
public class MyPatientGroupResultEntity {
	private String ckeyid;
	private String group_name;
	private int patient_count;

	public String getCkeyid() {
		return ckeyid;
	}

	public String getGroup_name() {
		return group_name;
	}

	public int getPatient_count() {
		return patient_count;
	}
}
