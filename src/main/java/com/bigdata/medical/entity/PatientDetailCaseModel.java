/*
 * Serializable set of string fields describing one patient case, including the repair doctor and
 * several times.
 */
package com.bigdata.medical.entity;

import java.io.Serializable;

public class PatientDetailCaseModel implements Serializable{

	private static final long serialVersionUID = 2034308847249708727L;
	public String caseID;	
	public String time;
	public String CTUri;
	public String record;
	public String patID;
	public String repairDoc;
	public String repairTime;
	public String reverseTime;

	/**
	 * Only patID, caseID, time, CTUri and record appear; the repair and reverse fields are
	 * omitted.
	 */
	@Override
	public String toString() {
		return "PatientDetailCaseModel [patID=" + patID + ", caseID=" + caseID
				+ ", time=" + time + ", CTUri=" + CTUri + ", record=" + record
				+ "]";
	}
	
	
}
