/*
 * Pairs an integer Code with a list of GroupNameByPatientAndDoctorResultEntitiy records; no
 * constructor builds the list, so Result is null until set.
 */
package com.bigdata.medical.entity;

import java.util.List;

public class GroupNameByPatientAndDoctorEntitiy {
	
	private int Code;
	private List<GroupNameByPatientAndDoctorResultEntitiy> Result;

	public void setCode(int Code) {
		this.Code = Code;
	}

	public void setResult(List<GroupNameByPatientAndDoctorResultEntitiy> Result) {
		this.Result = Result;
	}

	public int getCode() {
		return Code;
	}

	public List<GroupNameByPatientAndDoctorResultEntitiy> getResult() {
		return Result;
	}

}
