/*
 * Base broker that sends a request to a Tuxedo service and turns the reply into an output object,
 * leaving the service name, transaction use and field mapping to subclasses. call picks the pooled
 * or the direct Jolt connector from configuration, gives it the matching handler, and maps
 * connector failures to keyed error statuses.
 */
package com.zalroren.ua.adapter.connectors.tech.tuxedo;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.ua.adapter.common.AdapterConstants;
import com.zalroren.ua.adapter.connectors.tech.ObjectInvokingBroker;

public abstract class TuxedoBroker extends ObjectInvokingBroker implements
		AdapterConstants,TuxedoJoltConstants {
	
	/**
	 * Prefix for error keys; a code such as 12 becomes the key TUXEDO-12.
	 */
	private String TUXEDO_ERROR_PREFIX = "TUXEDO-";

	/**
	 * responseCode must parse as an int, or parseInt throws NumberFormatException; only 0 counts
	 * as success.
	 */
	protected void checkResponseCodeForErrors(String responseCode) {
		if (Integer.parseInt(responseCode) == 0) {
			return;
		}else{
			throw createException(new ErrorStatus("Error response from connected server.").asKeyedErrorStatus(TUXEDO_ERROR_PREFIX+responseCode));
		}
	}

	public String getConnectionType(){
		return ResSystem.getConfig().getProperty("Adapter Environment", "Category");
	}
	
	public boolean isRetryable() {
		return false;
	}

	protected Object call()throws TransactionProcessingException {
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoBroker::call(..)----------------------START.");	
		}
		Object output = null;
		String usePooling = ResSystem.getConfig().getProperty(JOLT_SESSION_ATTRIBUTE_KEY,JOLT_SESSION_USE_POOL);
		// Pooling is on only for yes or Y in any letter case; a missing or different value selects
		// the direct connector.
		boolean usePool = (usePooling != null) && 
						("yes".equalsIgnoreCase(usePooling) || "Y".equalsIgnoreCase(usePooling));	
		if (usePool) {
			TuxedoJoltPooledConnector tjc = new TuxedoJoltPooledConnector();
			tjc.setServiceName(this.getServiceName());
			tjc.setUseTransaction(this.isUseTransaction());
			try {
				// The pooled path takes a DataSetHandler and the direct path below a
				// MessageHandler; both handlers route field access back to this broker's
				// processInputMessage and processOutputMessage.
				output = tjc.invokeService(this.getDataSetHandler());
			} catch (TuxedoJoltException tje) {
				// The connector error code is appended to the same prefix, so these status keys
				// follow the format used by checkResponseCodeForErrors.
				throw new TransactionProcessingException(new ErrorStatus(tje.getMessage())
						.asKeyedErrorStatus(this.TUXEDO_ERROR_PREFIX+tje.errCode), this);
			}
		} else {
			TuxedoJoltConnector tjc = new TuxedoJoltConnector();
			tjc.setServiceName(this.getServiceName());
			tjc.setUseTransaction(this.isUseTransaction());
			try {
				output = tjc.invokeService(this.getMessageHandler());
			} catch (TuxedoJoltException tje) {
				throw new TransactionProcessingException(new ErrorStatus(tje.getMessage())
						.asKeyedErrorStatus(TUXEDO_ERROR_PREFIX+tje.errCode), this);
			}
		}	
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoBroker::call(..)----------------------END.");	
		}
		return output;
	}
	
	protected abstract DataSetHandler getDataSetHandler();
	
	protected abstract MessageHandler getMessageHandler();

	protected abstract void processInputMessage(DataHandler msgHandler);

	protected abstract Object processOutputMessage(DataHandler msgHandler);

	protected abstract String getServiceName();

	protected abstract boolean isUseTransaction();
}
