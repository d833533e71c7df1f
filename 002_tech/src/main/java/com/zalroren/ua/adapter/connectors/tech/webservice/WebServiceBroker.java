/*
 * Runs a web service operation through a stub object chosen by class name. On the first invoke,
 * the stub class is loaded by reflection and instantiated, with the service location passed to its
 * constructor when one is given. The instance is kept in the shared stub field for later calls,
 * and the subclass's processFunction then makes the call on it. Setup and call failures surface as
 * WebServiceException with distinct codes, and server response codes become keyed errors.
 */
package com.zalroren.ua.adapter.connectors.tech.webservice;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.ua.adapter.common.AdapterConstants;
import com.zalroren.ua.adapter.connectors.tech.ObjectInvokingBroker;

import java.lang.reflect.Constructor;

import org.apache.commons.lang.StringUtils;

public abstract class WebServiceBroker extends ObjectInvokingBroker implements
		AdapterConstants {
	private String WEBSERVICE_ERROR_PREFIX = "WEBSERVICE-";

	// the webservice stub
	protected Object stub;

	abstract protected Object processFunction() throws Exception;

	abstract protected String getServiceStubClassName();

	abstract protected String getServiceLocation();

	protected Object getStub() {
		return stub;
	}

	/**
	 * Check if there is any error.
	 */
	protected void checkResponseCodeForErrors(String responseCode) {
		// Codes other than SUCCESS_CODE throw; for example, "404" gives the key "WEBSERVICE-404".
		// Non-numeric or null input throws NumberFormatException instead.
		if (Integer.parseInt(responseCode) == ObjectInvokingBroker.SUCCESS_CODE)
			return; // no error

		throw createException(new ErrorStatus(
				"Error response from connected server.")
				.asKeyedErrorStatus(WEBSERVICE_ERROR_PREFIX + responseCode));
	}

	/**
	 * Connection type.
	 */
	public String getConnectionType() {
		return ResSystem.getConfig().getProperty("Adapter Environment",
				"Category");
	}

	/**
	 * Whether a failed call may be retried.
	 */
	public boolean isRetryable() {
		return false; // quick default
	}

	/**
	 * Invoke webservice function.
	 */
	protected Object invoke() throws WebServiceException {
		String msgPrefix = "WebServiceBroker::WebServiceBroker() - ";
		DebuggingLog
				.printDetailedInfo(msgPrefix + "------------START");

		// initial stub instance
		if (stub == null) {
			// initStub is called outside the try below, so setup failures keep their
			// SERVICE_NAME_ERROR or SERVICE_INIT_ERROR codes. An empty class name leaves stub
			// null, so this runs again on each invoke and processFunction receives a null stub.
			initStub();
		}

		Object result = null;
		try {
			// run webservice function
			// note: result may be null for some webservice function
			result = processFunction();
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

	/**
	 * Initializes the stub.
	 */
	private void initStub() throws WebServiceException {
		// get service location and stub class name
		String wsdlLocation = getServiceLocation();
		String serviceStubClassName = getServiceStubClassName();
		// An empty or null class name is not treated as an error; it just leaves no stub.
		if (StringUtils.isEmpty(serviceStubClassName)) {
			stub = null;
			return;
		}

		Class serviceClass = null;
		try {
			// get class of stub
			serviceClass = Class.forName(serviceStubClassName);
		} catch (ClassNotFoundException err) {
			ResSystem.getLog().reportException(err,
					err.getLocalizedMessage());
			throw new WebServiceException(
					WebServiceException.SERVICE_NAME_ERROR,
					"Service stub class name is wrong!");
		}
		try {
			// initial stub
			if (wsdlLocation != null && !wsdlLocation.equals("")) {
				Class[] paramTypes = new Class[] { String.class };
				Constructor construct = serviceClass.getConstructor(paramTypes);
				// A non-empty location requires a public constructor taking a single String. If
				// none exists, the failure is reported as SERVICE_INIT_ERROR.
				stub = construct.newInstance(new Object[] { wsdlLocation });
			} else {
				stub = serviceClass.newInstance();
			}
		} catch (Exception err) {
			ResSystem.getLog().reportException(err,
					err.getLocalizedMessage());
			throw new WebServiceException(
					WebServiceException.SERVICE_INIT_ERROR,
					"Service stub initialize failure!");
		}
	}

}
