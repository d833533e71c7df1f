/*
 * Error for a failed TEAppLogin. The code is kept in errorKey, and both message getters look it up
 * as its decimal string in a fixed table of codes -1 to -7. For example, -3 gives " Link Signal
 * Light Error ", while an unlisted code, or key 0 from the no-argument constructor, gives null.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import java.util.HashMap;

public class TongLoginException extends Exception {
	private static final long serialVersionUID = -8566859237461983720L;
	private int errorKey;
	/**
	 * The raw map is keyed by String, so lookups convert errorKey with toString rather than using
	 * the int.
	 */
	private static HashMap errorMessages = new HashMap();
	static {
		errorMessages.put("-1", " KeyWords Error ");
		errorMessages.put("-2", " Link Queue Error ");
		errorMessages.put("-3", " Link Signal Light Error ");
		errorMessages.put("-4", " Link Share Memory Error ");
		errorMessages.put("-5", " Init Error ");
		errorMessages.put("-6", " Application Register Error ");
		errorMessages.put("-7", " Application Programme Certification Error ");
	}

	public TongLoginException() {
	
	}
	public TongLoginException(int key) {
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
