/*
 * Pairs an integer Code with a list of ActivityMessageWeiDuReaultEntity records; no constructor
 * creates the list, so Result is null until setResult assigns it.
 */
package com.bigdata.medical.entity;

import java.util.List;

public class ActivityMessageWeiDuEntity {
	private int Code;
	private List<ActivityMessageWeiDuReaultEntity> Result;

	public void setCode(int Code) {
		this.Code = Code;
	}

	public void setResult(List<ActivityMessageWeiDuReaultEntity> Result) {
		this.Result = Result;
	}

	public int getCode() {
		return Code;
	}

	public List<ActivityMessageWeiDuReaultEntity> getResult() {
		return Result;
	}

}
