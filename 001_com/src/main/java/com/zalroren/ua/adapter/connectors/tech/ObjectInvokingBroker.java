package com.zalroren.ua.adapter.connectors.tech;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.soa.message.castormodels.base.Record;

/**
 * Base for brokers that call a service object directly. Subclasses build the request and response
 * records and decide which response codes count as errors.
 */
public abstract class ObjectInvokingBroker extends BusinessObjectBroker implements IBroker {
	private java.lang.Object[] objects;
	private java.lang.String returnCode;
	/**
	 * Success value for the checkResponseCodeForErrors implementations, which parse the code as an
	 * int and compare it with this.
	 */
	public static final int SUCCESS_CODE = 0;
/**
 * Creates a processing exception for the given error message.
 * 
 * @param msg
 * @return 
 */
protected TransactionProcessingException createAppProcessingException(String msg)
{
	return createException(new ErrorStatus(msg));
}
/**
 * Creates a processing exception for the given error message, keyed by the given error code.
 * 
 * @param msg
 * @param errcode
 * @return 
 */
protected TransactionProcessingException createAppProcessingException(String msg, String errcode)
{
	// The error code becomes the key of the status, so callers can tell failures apart by code
	// instead of by message text.
	return createException(new ErrorStatus(msg).asKeyedErrorStatus(errcode));
}
/**
 * Checks the given response code and throws if it signals an error.
 * 
 */
protected 	abstract void		checkResponseCodeForErrors(String errcode); 
/**
 * Creates the request record.  Each broker must implement request records
 * for the respective comm broker version.
 */
protected abstract Record createRequestRecord(String documentName) throws java.lang.Exception;
/**
 * Method to create a response record.
 * @param object Object
 */
protected abstract Record createResponseRecord(java.lang.Object object);
/**
 * @return java.lang.Object[]
 */
protected java.lang.Object[] getObjects() {
	return objects;
}
/**
 * @return java.lang.String
 */
protected java.lang.String getReturnCode() {
	return returnCode;
}
/**
 * @param objects java.lang.Object[]
 */
protected void setObjects(java.lang.Object[] objects) {
	// Stores the array reference as given; later changes to the caller's array are seen here.
	this.objects = objects;
}
/**
 * @param returnCode java.lang.String
 */
protected void setReturnCode(java.lang.String returnCode) {
	this.returnCode = returnCode;
}
/**
 * Method to fill the request fields.  This must be overridden
 * in order to handle the information for a given request.
 */
protected abstract void setFields() throws Exception;
/**
 * Method processes the fields of the given response object.
 * @param responseObject
 */
protected abstract void processFields(Object responseObject) throws Exception;
}
