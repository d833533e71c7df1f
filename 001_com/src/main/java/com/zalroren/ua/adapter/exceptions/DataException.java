package com.zalroren.ua.adapter.exceptions;

/**
 * A failure of an adapter connector, with a numeric error code; getPrefix names the
 * connector's error family.
 */
public class DataException extends com.zalroren.base.exceptions.DataException {

	private static final long serialVersionUID = 1L;

	protected DataException() {
	}

	public DataException(String message, int code) {
		super(message, code);
	}

	public String getPrefix() {
		return "";
	}

	public String toString() {
		return getClass().getName() + ": " + getPrefix() + getErrorCode() + " " + getMessage();
	}
}
