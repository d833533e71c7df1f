package com.zalroren.base.core;

import com.zalroren.base.logs.DebuggingLog;

/**
 * Events signalled by the brokers, such as "TxBroker about to send".
 */
public class Events {

	public void signalEvent(String eventName, Object source, Object data) {
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("Event " + eventName + " from " + source.getClass().getName()
				+ (data instanceof byte[] ? " (" + ((byte[]) data).length + " bytes)" : ""));
		}
	}
}
