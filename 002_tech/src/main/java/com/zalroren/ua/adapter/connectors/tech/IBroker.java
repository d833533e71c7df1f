package com.zalroren.ua.adapter.connectors.tech;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.ua.adapter.framework.processor.SOARequest;
import com.zalroren.ua.adapter.framework.processor.SOAResponse;

/**
 * The interface used by brokers to communicate with back-end systems.
 */

public interface IBroker {

	/**
	 * Processes the request against the target system and fills the
	 * response with whatever the target system returned.
	 * 
	 * @param requestMessage
	 *            the request to send to the target system.
	 * @param soaResponse
	 *            the response to be populated from the target system's reply.
	 * @throws TransactionProcessingException
	 *             thrown when the transaction itself was unable to be carried
	 *             out properly.
	 */
	public void doProcess(SOARequest requestMessage, SOAResponse soaResponse)
			throws TransactionProcessingException;

}
