package bea.jolt.pool;

import bea.jolt.JoltTransaction;

/**
 * Stand-in for the Jolt client's bea.jolt.pool.Transaction: a transaction on one of the pool's
 * sessions, ended once by commit or rollback.
 */
public class Transaction {
	final JoltTransaction transaction;

	Transaction(JoltTransaction transaction) {
		this.transaction = transaction;
	}

	public void commit() {
		try {
			transaction.commit();
		} catch (bea.jolt.TransactionException e) {
			throw new TransactionException(e.getMessage());
		}
	}

	public void rollback() {
		try {
			transaction.rollback();
		} catch (bea.jolt.TransactionException e) {
			throw new TransactionException(e.getMessage());
		}
	}
}
