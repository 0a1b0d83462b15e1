/*
 * Pairs an integer Code with a list of MyGroupPatientResultEntity records; Result stays null until
 * setResult assigns it.
 */
package com.bigdata.medical.entity;

import java.util.List;

public class MyGroupPatientEntity {

	private int Code;
	private List<MyGroupPatientResultEntity> Result;

	public void setCode(int Code) {
		this.Code = Code;
	}

	public void setResult(List<MyGroupPatientResultEntity> Result) {
		this.Result = Result;
	}

	public int getCode() {
		return Code;
	}

	public List<MyGroupPatientResultEntity> getResult() {
		return Result;
	}

}
