package com.zalroren.ua.adapter.connectors.tech.socket;

/**
 * TransactionSendException.
 *
 */
public class TransactionSendException extends Exception {
	/**
	 * Thrown by sendAndReceive for any send or receive failure. Carries only the message text.
	 */
	private static final long serialVersionUID = -4361737822540401191L;

	/**
	 * Constructor for TransactionSendException.
	 */
	public TransactionSendException() {
		super();
	}

	/**
	 * Constructor for TransactionSendException.
	 *
	 * @param message
	 */
	public TransactionSendException(String message) {
		super(message);
	}
}
