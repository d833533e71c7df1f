/*
 * Error for a failed conversation send. Its code goes to TongSendException, so a catch of
 * TongSendException also catches this type.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import java.util.HashMap;

public class TongConvSndException extends TongSendException {
	private static final long serialVersionUID = -8566859237461983721L;
	private static HashMap errorMessages = new HashMap();
	static {
		errorMessages.put("-2", " Apply Buffer Memory Fail ");
		errorMessages.put("-3", " Write Message Queue Error or TimeOut ");
		errorMessages.put("-4", " Set TimeOut Time Error ");
		errorMessages.put("-5", " Table Check Error ");
	}

	public TongConvSndException() {
		
	}
	public TongConvSndException(int key) {
		super(key);
	}
	
}
