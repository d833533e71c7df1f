package com.zalroren.base.exceptions;

/**
 * A data processing failure with a numeric error code.
 */
public class DataException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	protected DataException() {
	}

	public DataException(String message, int code) {
		super(message);
		this.errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
