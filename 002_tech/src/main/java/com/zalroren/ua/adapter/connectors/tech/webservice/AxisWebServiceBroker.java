/*
 * Runs one web service operation through Axis dynamic invocation. invoke asks the subclass for the
 * endpoint, builds a fresh Service and Call aimed at it, and stores the Call in the shared field.
 * It then runs the subclass's processFunction, which is expected to use that Call. Failures
 * surface as WebServiceException, and server response codes become keyed errors.
 */
package com.zalroren.ua.adapter.connectors.tech.webservice;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.ua.adapter.common.AdapterConstants;
import com.zalroren.ua.adapter.connectors.tech.ObjectInvokingBroker;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.commons.lang.StringUtils;

public abstract class AxisWebServiceBroker extends ObjectInvokingBroker
		implements AdapterConstants {
	private String WEBSERVICE_ERROR_PREFIX = "WEBSERVICE-";

	// the webservice call
	protected Call call;

	abstract protected Object processFunction() throws Exception;

	abstract protected String getServiceLocation();

	protected Call getCall() {
		return call;
	}

	/**
	 * Any code other than SUCCESS_CODE throws, and a non-numeric or null code makes parseInt throw
	 * NumberFormatException instead. For example, "500" gives the error key "WEBSERVICE-500".
	 */
	protected void checkResponseCodeForErrors(String responseCode) {
		if (Integer.parseInt(responseCode) == ObjectInvokingBroker.SUCCESS_CODE)
			return; // no error

		throw createException(new ErrorStatus(
				"Error response from connected server.")
				.asKeyedErrorStatus(WEBSERVICE_ERROR_PREFIX + responseCode));
	}

	public String getConnectionType() {
		return ResSystem.getConfig().getProperty("Adapter Environment",
				"Category");
	}

	public boolean isRetryable() {
		return false; // quick default
	}

	protected Object invoke() throws WebServiceException {
		String msgPrefix = "AxisWebServiceBroker::WebServiceBroker() - ";
		DebuggingLog
				.printDetailedInfo(msgPrefix + "------------START");
		Object result = null;
		try {
			// Get service end point.
			String endpoint = getServiceLocation();
			// Null or empty endpoints fail here with SERVICE_LOCATION_ERROR.
			if (StringUtils.isEmpty(endpoint)) {
				throw new WebServiceException(
						WebServiceException.SERVICE_LOCATION_ERROR,
						"Service endpoint is null!");
			}
			// Create a service and call.
			Service service = new Service();
			// A new Call is built on every invocation, so no setup from an earlier run carries
			// over. The endpoint must be set here before processFunction runs.
			this.call = (Call) service.createCall();
			this.call.setTargetEndpointAddress(endpoint);

			// Run call function.
			result = processFunction();
		} catch (WebServiceException err) {
			// The exception is rethrown unchanged so the endpoint error keeps its own code rather
			// than being rewrapped as SERVICE_INVOKE_ERROR below.
			throw err;
		} catch (Exception err) {
			ResSystem.getLog().reportException(err,
					err.getLocalizedMessage());
			throw new WebServiceException(
					WebServiceException.SERVICE_INVOKE_ERROR,
					"Error in process!");
		}
		DebuggingLog
				.printDetailedInfo(msgPrefix + "------------START");
		return result;
	}
}
