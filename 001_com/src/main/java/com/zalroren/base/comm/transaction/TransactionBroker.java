package com.zalroren.base.comm.transaction;

import com.zalroren.base.exceptions.ErrorStatus;

/**
 * Base of the brokers that carry a transaction to a back end.
 */
public abstract class TransactionBroker {

	protected TransactionBroker() {
	}

	protected TransactionProcessingException createException(ErrorStatus errorStatus) {
		return new TransactionProcessingException(errorStatus, this);
	}
}
