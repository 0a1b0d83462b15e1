/*
 * Checked exception for parse failures; the create factories mirror the constructors so that
 * callers can build one inline.
 */
package com.bigdata.medical.exception;

public class HParseException extends Exception {
	private static final long serialVersionUID = 3132128578218204998L;
	/**
	 * Fixed Chinese reason strings, meaning JSON parse error and type conversion error, for use as
	 * the detail message.
	 */
	public static final String REASON_JSON_PARSE = "Json解析异常";
	public static final String REASON_TYPE_CONVERT = "类型转换异常";

	public HParseException() {
		super();
	}

	public HParseException(String detailMessage) {
		super(detailMessage);
	}

	public HParseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HParseException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Returns a new instance on each call.
	 */
	public static HParseException create(String detailMessage, Throwable throwable) {
		HParseException ex = new HParseException(detailMessage, throwable);
		return ex;
	}

	public static HParseException create(String detailMessage) {
		HParseException ex = new HParseException(detailMessage);
		return ex;
	}

	public static HParseException create(Throwable throwable) {
		return new HParseException(throwable);
	}
}
