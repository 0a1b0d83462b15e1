/*
 * Checked exception carrying an integer error code and a content string, which default to -6789
 * and "N/A" when a constructor does not set them.
 */
package com.bigdata.medical.exception;

public class HApiException extends Exception {
	private static final long serialVersionUID = -5143101071713313135L;
	
	/**
	 * Named codes for callers to compare with getErrorCode.
	 */
	public static final int API_NO_HANDSHAKE = 403;
	public static final int API_TOKEN_INVALID = 401;

	private String content = "N/A";
	private int errorCode = -6789;

	public HApiException() {
	}

	/**
	 * A null content keeps the default "N/A".
	 */
	public HApiException(String detailMessage, int errorCode, String content) {
		super(detailMessage);
		if (content != null)
			this.content = content;
		this.errorCode = errorCode;
	}

	public HApiException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HApiException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Both of these chain to the three-argument constructor with a null detail message.
	 */
	public HApiException(int errorCode) {
		this(errorCode, null);
	}

	public HApiException(int errorCode, String content) {
		this(null, errorCode, content);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Shows content and code, but not the detail message or cause.
	 */
	@Override
	public String toString() {
		return "AutopiaApiException [content=" + content + ", errorCode="
				+ errorCode + "]";
	}

	public static HApiException build(String detailMessage, Throwable throwable) {
		HApiException ex = new HApiException(detailMessage, throwable);
		return ex;
	}
}
