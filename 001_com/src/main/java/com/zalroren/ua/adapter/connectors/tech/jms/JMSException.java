package com.zalroren.ua.adapter.connectors.tech.jms;

import com.zalroren.ua.adapter.exceptions.DataException;

/**
 * JMSException.
 *
 */
public class JMSException extends DataException {

	private static final String COPYRIGHT_NOTICE =
		"Licensed Materials -- Property of Acme Software\n" +
		"(c) Copyright final Acme Software Group, 2008, 2010";

	/**
	 * @return the copyright notice
	 */
	public static String getCopyright() { return COPYRIGHT_NOTICE; }

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = -5495615156584215204L;

	/**
	 * Error codes passed to DataException by the JMS connector classes, from 207 to 216.
	 */
	public static final int INITIAL_CONTEXT_FAILED = 207;
	public static final int ClOSED_CONTEXT_FAILED = 208;
	public static final int CONTEXT_NOT_FOUND = 209;
	public static final int CREATE_CONNECTION_FAILED = 210;
	public static final int CREATE_SESSION_FAILED = 211;
	public static final int CLOSED_CONNECTION_FAILED = 212;
	public static final int SEND_MESSAGE_FAILED = 213;
	public static final int CONNECT_START_FAILED = 214;
	public static final int CONNECT_STOP_FAILED = 215;
	public static final int SEND_RECIEVE_MESSAGE_FAILED = 216;
	
	//the exception
	private Exception exception;

	/**
	 * Parameterized constructor to generate an error message with
	 * verbose text and with an error code.
	 *
	 * @param msg the verbose error message text.
	 * @param errCode the error code.
	 */
	public JMSException(String msg, int errCode) {
		// No cause is kept, so getException returns null.
		super(msg, errCode);
	}

	/**
	 * Parameterized constructor to generate an error message with
	 * verbose text, an error code and the underlying exception.
	 *
	 * @param msg the verbose error message text.
	 * @param errCode the error code.
	 * @param e the underlying exception.
	 */
	public JMSException(String msg, int errCode, Exception e) {
		super(msg, errCode);
		// Only the message and code go to the superclass, and the cause can be read back through
		// getException.
		exception = e;
	}

	/**
	 * @return Returns the exception.
	 */
	public Exception getException() {
		return exception;
	}
}
