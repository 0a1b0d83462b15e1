/*
 * Pairs an integer Code with a String Result, matching DortorNewFriendResultEntity field for
 * field.
 */
package com.bigdata.medical.entity;

public class GroupAddReturnEntity {
	private int Code;
	private String Result;

	public void setCode(int Code) {
		this.Code = Code;
	}

	public void setResult(String Result) {
		this.Result = Result;
	}

	public int getCode() {
		return Code;
	}

	public String getResult() {
		return Result;
	}

}
