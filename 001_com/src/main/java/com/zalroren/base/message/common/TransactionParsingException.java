package com.zalroren.base.message.common;

/**
 * A message could not be parsed.
 */
public class TransactionParsingException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransactionParsingException(String message) {
		super(message);
	}
}
