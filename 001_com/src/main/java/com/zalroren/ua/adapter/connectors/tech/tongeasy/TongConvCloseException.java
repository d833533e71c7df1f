/*
 * Error for a failed conversation end. The code from TECvsEnd is kept in errorKey, and both
 * message getters look it up as its decimal string. For example, -3 gives " Write Message Queue
 * Error or TimeOut ", while an unlisted code, or key 0 from the no-argument constructor, gives
 * null.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import java.util.HashMap;

public class TongConvCloseException extends TongCloseException {
	private static final long serialVersionUID = -8566859237461983720L;

	private int errorKey;
	/**
	 * The raw map is keyed by String, not Integer, so every lookup converts the key with toString.
	 */
	private static HashMap errorMessages = new HashMap();
	static {
		errorMessages.put("-2", " Apply Buffer Memory Fail ");
		errorMessages.put("-3", " Write Message Queue Error or TimeOut ");
		errorMessages.put("-4", " Set TimeOut Time Error ");
		errorMessages.put("-5", " Table Check Error ");
	}

	public TongConvCloseException() {
	
	}
	
	public TongConvCloseException(int key) {
		this.errorKey = key;
	}

	@Override
	public String getLocalizedMessage() {
		return (String)errorMessages.get(new Integer(errorKey).toString());
	}

	@Override
	public String getMessage() {
		return (String)errorMessages.get(new Integer(errorKey).toString());
	}

	protected int getKey() {
		return errorKey;
	}

	protected void setKey(int errorKey) {
		this.errorKey = errorKey;
	}
}
