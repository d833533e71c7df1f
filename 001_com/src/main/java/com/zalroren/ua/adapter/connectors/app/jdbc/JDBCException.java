package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.ua.adapter.exceptions.DataException;

import java.sql.SQLException;

/**
 * Carries a SQLException built from the same reason and code, for callers that expect JDBC errors.
 */
public abstract class JDBCException
	extends DataException {


	private static final long serialVersionUID = -4376521074553185121L;

	protected SQLException exception;

	/**
	 * With this error code, toString appends the SQLException message again.
	 */
	public static final int miscException = 101;


	/**
	 * Default constructor
	 */
	protected JDBCException()
	{
	}

	/**
	 * Constructor for JDBCException
	 * @param reason a reason
	 * @param vendorCode a vendor code
	 */
	public JDBCException(String reason, int vendorCode) {
		super(reason, vendorCode);

		// No SQL state is recorded for this form.
		this.exception = new SQLException(reason, null, vendorCode);
	}

	/**
	 * Constructor for JDBCException
	 * @param reason a reason
	 * @param sqlState an SQL state
	 * @param errCode an error code
	 */
	public JDBCException(String reason, String sqlState, int errCode) {
		super(reason, errCode);

		this.exception = new SQLException(reason, sqlState, errCode);
	}

	/**
	 * Get a SQL exception
	 * @return a SQL exception
	 */
	public SQLException getSQLException() {
		return exception;
	}

	/**
	 * Get this object as a string
	 * @return this object as a string
	 */
	@Override
	public String toString() {
		// Uses the SQLException text, not the DataException's own toString.
		String output = exception.toString();

		if (getErrorCode() == miscException) {
			output = output + " : " + getSQLException().getMessage();
		}

		return output;
	}

}
