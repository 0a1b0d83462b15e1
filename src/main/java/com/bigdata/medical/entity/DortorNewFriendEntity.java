/*
 * Pairs an integer Code with a list of DoctorNewFrientResult records; Result stays null until
 * setResult assigns it.
 */
package com.bigdata.medical.entity;

import java.util.List;

public class DortorNewFriendEntity {
	private int Code;
	private List<DoctorNewFrientResult> Result;

	public void setCode(int Code) {
		this.Code = Code;
	}

	public void setResult(List<DoctorNewFrientResult> Result) {
		this.Result = Result;
	}

	public int getCode() {
		return Code;
	}

	public List<DoctorNewFrientResult> getResult() {
		return Result;
	}

}
