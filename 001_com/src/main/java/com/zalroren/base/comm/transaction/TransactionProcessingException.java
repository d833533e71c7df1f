/*
 * Unchecked exception pairing the ErrorStatus of a failed transaction with the broker that raised
 * it, as TransactionBroker.createException builds it.
 */
package com.zalroren.base.comm.transaction;

import com.zalroren.base.exceptions.ErrorStatus;

/**
 * A transaction could not be carried out; the error status tells why.
 */
public class TransactionProcessingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ErrorStatus errorStatus;

	/**
	 * Transient, so a deserialized exception returns null from getBroker while still keeping its
	 * error status.
	 */
	private final transient TransactionBroker broker;

	public TransactionProcessingException(ErrorStatus errorStatus, TransactionBroker broker) {
		super(errorStatus.toString());
		this.errorStatus = errorStatus;
		this.broker = broker;
	}

	public ErrorStatus getErrorStatus() {
		return errorStatus;
	}

	public TransactionBroker getBroker() {
		return broker;
	}
}
