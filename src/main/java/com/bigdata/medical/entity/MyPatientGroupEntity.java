/*
 * Pairs an integer Code with a list of MyPatientGroupResultEntity records; Result stays null until
 * setResult assigns it.
 */
package com.bigdata.medical.entity;

import java.util.List;

public class MyPatientGroupEntity {
	private int Code;
	private List<MyPatientGroupResultEntity> Result;

	public void setCode(int Code) {
		this.Code = Code;
	}

	public void setResult(List<MyPatientGroupResultEntity> Result) {
		this.Result = Result;
	}

	public int getCode() {
		return Code;
	}

	public List<MyPatientGroupResultEntity> getResult() {
		return Result;
	}

}
