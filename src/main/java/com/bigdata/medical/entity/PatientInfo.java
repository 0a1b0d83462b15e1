/*
 * Carries one patient's base record and six lists of related records. The class only holds data:
 * nothing in it fills or checks the fields, and any field that is never filled stays null. Each
 * list keeps the type of its own table class, so a caller reads the base record from getBaseInfo
 * and the related rows from the matching getter. No getter copies a list, and none ties it back to
 * the patient.
 */
package com.bigdata.medical.entity;

import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.ConsultationNote;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalCourse;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Patient_Introducer_Map;

import java.util.List;

/**
 * One patient with all its records, as PatientHandler GetPatientAllInfo returns it; the field
 * names are the reply's keys.
 */
public class PatientInfo {
	private Patient BaseInfo;
	private List<MedicalCase> MedicalCase;
	private List<ConsultationNote> Consultation;
	private List<CT> CT;
	private List<MedicalExpense> Expense;
	private List<Patient_Introducer_Map> IntroducerMap;
	private List<MedicalCourse> MedicalCourse;

	public Patient getBaseInfo() {
		return BaseInfo;
	}

	public List<MedicalCase> getMedicalCase() {
		return MedicalCase;
	}

	public List<ConsultationNote> getConsultation() {
		return Consultation;
	}

	public List<CT> getCT() {
		return CT;
	}

	public List<MedicalExpense> getExpense() {
		return Expense;
	}

	public List<Patient_Introducer_Map> getIntroducerMap() {
		return IntroducerMap;
	}

	public List<MedicalCourse> getMedicalCourse() {
		return MedicalCourse;
	}
}
