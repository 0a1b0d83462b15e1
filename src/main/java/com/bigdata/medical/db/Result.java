/*
 * Holds the reply's Code and Result as strings. Nothing in this class sets them; only the getters
 * read them.
 */
package com.bigdata.medical.db;

/**
 * The common server reply {"Code":..,"Result":..}.
 */
public class Result {
	private String Code;
	private String Result;

	public String getCode() {
		return Code;
	}

	public String getResult() {
		return Result;
	}
}
