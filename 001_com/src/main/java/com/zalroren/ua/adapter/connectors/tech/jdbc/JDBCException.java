package com.zalroren.ua.adapter.connectors.tech.jdbc;

import com.zalroren.ua.adapter.exceptions.DataException;

/**
 * This is thrown when an error occurs in JDBC connector.
 */
public class JDBCException extends DataException {

	private static final long serialVersionUID = -4360352924762211760L;

    /**
     * Public and not final, so the prefix that getPrefix returns can be changed per instance. It
     * defaults to "JDBC-".
     */
    public String JDBC_ERROR_PREFIX = "JDBC-";
    
    
	/**
	 * Only subclasses and this package can create an exception with no message or code.
	 */
	protected JDBCException() {
		super();
	}

	/**
	 * Parameterized constructor to generate an error message with verbose text
	 * and with an error code.
	 * 
	 * @param msg
	 *            the verbose error message text.
	 * @param code
	 *            the error code.
	 */
	public JDBCException(String msg, int code) {
		super(msg, code);
	}

	/**
	 * Returns the prefix that applies to this error.
	 * 
	 * @return a String object containing the prefix .
	 */
	public String getPrefix() {
		return JDBC_ERROR_PREFIX;
	}
}
