/*
 * Carries a message and numeric error code for definition, field and business object failures.
 */
package com.zalroren.ua.adapter.exceptions;

/**
 * A business object failure.
 */
public class BOException extends DataException {

	private static final long serialVersionUID = 1L;

	public BOException(String message, int code) {
		super(message, code);
	}
}
