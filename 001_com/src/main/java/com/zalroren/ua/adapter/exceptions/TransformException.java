/*
 * Carries a message and error code 102 when callTransform cannot find or run its static method.
 */
package com.zalroren.ua.adapter.exceptions;

/**
 * A data transformation failure.
 */
public class TransformException extends DataException {

	private static final long serialVersionUID = 1L;

	public TransformException(String message, int code) {
		super(message, code);
	}
}
