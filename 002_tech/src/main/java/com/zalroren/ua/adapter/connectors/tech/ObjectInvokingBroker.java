package com.zalroren.ua.adapter.connectors.tech;

import com.zalroren.base.comm.transaction.TransactionBroker;
import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.soa.message.castormodels.base.Record;
import com.zalroren.ua.adapter.exceptions.TransformException;
import com.zalroren.ua.adapter.framework.processor.SOARequest;
import com.zalroren.ua.adapter.framework.processor.SOAResponse;
import com.zalroren.ua.adapter.framework.processor.TransformManager;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * The abstract class used by brokers that exchange objects with back-end
 * systems.
 */

public abstract class ObjectInvokingBroker extends TransactionBroker implements
		IBroker {
	/**
	 * Keeps the array reference exactly as passed to setObjects, so changes the caller later makes
	 * to that array show up through getObjects.
	 */
	private Object[] objects;

	private String returnCode;

	/**
	 * A response code that parses to this value means success; the web service subclasses compare
	 * against it in checkResponseCodeForErrors.
	 */
	public static final int SUCCESS_CODE = 0;

	protected abstract void checkResponseCodeForErrors(String responseCode);

	protected abstract Record createRequestRecord(String message)
			throws MarshalException, ValidationException;

	/**
	 * Unlike the request side, this takes the raw reply object and declares no checked exceptions.
	 */
	protected abstract Record createResponseRecord(Object message);

	protected abstract void setFields(SOARequest message)
			throws TransformException, MarshalException, ValidationException;

	/**
	 * buffer is the reply object as received, not a byte array as in the stream-based broker.
	 */
	protected abstract void processFields(Object buffer,
			SOAResponse soaResponse) throws TransactionParsingException,
			TransformException, MarshalException, ValidationException;

	/**
	 * Creates a TransactionProcessingException.
	 * 
	 * @param errMsg
	 *            String message describing the error that occurred
	 * @return TransactionProcessingException
	 */
	protected TransactionProcessingException createGenericException(
			String errMsg) {
		return createException(new ErrorStatus(errMsg));
	}

	/**
	 * Creates a TransactionProcessingException.
	 * 
	 * @param errMsg
	 *            String message describing the error that occurred
	 * @param errCode
	 *            String error code to be used when identifying this exception
	 * @return TransactionProcessingException
	 */
	protected TransactionProcessingException createGenericException(
			String errMsg, String errCode) {
		// The error code becomes the key of the error status, so failures can be told apart by
		// code rather than by message text.
		return createException(new ErrorStatus(errMsg)
				.asKeyedErrorStatus(errCode));
	}

	/**
	 * Performs the data transformation for specified business object.
	 * 
	 * @param mappingFile
	 *            String
	 * @param payload
	 *            String
	 * @return String transformed data.
	 * @throws TransformException
	 */
	protected String doTransform(String mappingFile, String payload)
			throws TransformException {
		return TransformManager.transform(mappingFile, payload);
	}

	/**
	 * Method to provide access to the objects variable. This variable is used
	 * to store the objects received in response.
	 * 
	 * @return object array, returns the objects in the response
	 */
	protected Object[] getObjects() {
		return objects;
	}

	/**
	 * Fetches the return code from after the data has been received and
	 * processed.
	 * 
	 * @return String, the return code of the transaction
	 */
	protected String getReturnCode() {
		return returnCode;
	}

	/**
	 * Set the objects used throughout the adapter.
	 * 
	 * @param newObjects
	 *            , Object array used across the entire adapter
	 */
	protected void setObjects(Object[] newObjects) {
		// No copy is made; the given reference is stored.
		this.objects = newObjects;
	}

	/**
	 * Set the return code for the transaction.
	 * 
	 * @param newCode
	 *            , the return code received back from the current transaction.
	 */
	protected void setReturnCode(String newCode) {
		this.returnCode = newCode;
	}

}
