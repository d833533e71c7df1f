package com.zalroren.base.comm;

import com.zalroren.base.logs.DebuggingLog;

/**
 * Traces the bytes of the transactions, when detailed information is on.
 */
public class TransactionTracer {

	private static final TransactionTracer only = new TransactionTracer();

	public static TransactionTracer getOnly() {
		return only;
	}

	public void trace(String text) {
		DebuggingLog.printDetailedInfo("TRACE " + text);
	}
}
