package com.zalroren.ua.adapter.connectors.tech.tuxedo;

import com.zalroren.ua.adapter.exceptions.DataException;

/**
 * Exception mechanism used to record an expected error
 * from the tuxedo server.  This exception will store the 
 * error info sent by the tuxedo system.
 *
 *
 *
 **/

public class TuxedoJoltException extends DataException {
	private static final long serialVersionUID = 5568687154363816684L;
	public String TUXEDO_ERROR_PREFIX = "TUXEDO-";
	/**
	 * Codes 100 to 105 record which stage failed; the connectors map each Jolt exception type to
	 * one of them.
	 */
	public static final int TUXEDO_SESSION_ERROR = 100;
	public static final int TUXEDO_TRANS_ERROE = 101;
	public static final int TUXEDO_SERVICE_ERROR = 102;
	public static final int TUXEDO_APP_ERROR = 103;
	public static final int TUXEDO_BROKER_ERROR = 104;
	public static final int TUXEDO_CALL_ERROR = 105;
	protected int errCode;

	/**
	 * The code is kept both in the superclass and in errCode.
	 */
	public TuxedoJoltException(int errCode, String msg) {
		super(msg, errCode);
		this.errCode = errCode;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
