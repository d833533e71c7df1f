package com.zalroren.ua.adapter.connectors.tech.telnet;

import com.zalroren.ua.adapter.exceptions.DataException;

public class TelnetException extends DataException {

	private static final long serialVersionUID = -7891800857250824394L;
	public static String TELNET_ERROR_PREFIX = "TELNET-";
	/** Socket connection unavailable */
	public static final int TELNET_SOCKET_ERROR = 100;
	/** IO error occurred on opened stream */
	public static final int TELNET_IO_ERROE = 101;
	/** IO error occurred during thread operation */
	public static final int TELNET_THREAD_ERROE = 102;
	/** Timeout error occurred */
	public static final int TELNET_TIMEOUT_ERROR = 103;
	/** Login error occurred */
	public static final int TELNET_LONGIN_ERROR = 104;
	/** Filter class not found error occurred */
	public static final int TELNET_FILTER_UNFOUND_ERROR = 105;
	/** User missed error occurred */
	public static final int TELNET_USER_MISSED = 106;
	/** output error pattern is matched */
	public static final int TELNET_ERROR_PATTERN_MATCHED = 107;
	protected int errCode;
	/**
	 * To build an Exception with specified error message and code.
	 * 
	 * @param code Error code.
	 * @param msg Error message.
	 */
	public TelnetException(int code, String msg) {
		super(msg, code);
		this.errCode = code;
	}
	
	@Override
	public String toString(){
		return super.toString();
	}
}
