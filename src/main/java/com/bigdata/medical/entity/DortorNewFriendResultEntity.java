/*
 * Pairs an integer Code with a single String Result, unlike DortorNewFriendEntity, whose Result is
 * a list.
 */
package com.bigdata.medical.entity;

public class DortorNewFriendResultEntity {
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
