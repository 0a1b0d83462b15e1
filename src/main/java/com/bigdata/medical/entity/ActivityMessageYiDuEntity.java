/*
 * Pairs an integer Code with a list of ActivityMessageYiDuResultEntity records; no constructor
 * creates the list, so Result is null until setResult assigns it.
 */
package com.bigdata.medical.entity;

import java.util.List;

public class ActivityMessageYiDuEntity {
	private int Code;
	private List<ActivityMessageYiDuResultEntity> Result;

	public void setCode(int Code) {
		this.Code = Code;
	}

	public void setResult(List<ActivityMessageYiDuResultEntity> Result) {
		this.Result = Result;
	}

	public int getCode() {
		return Code;
	}

	public List<ActivityMessageYiDuResultEntity> getResult() {
		return Result;
	}

}
