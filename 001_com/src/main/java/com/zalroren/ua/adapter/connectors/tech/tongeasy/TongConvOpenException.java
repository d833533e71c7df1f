/*
 * Error for a failed conversation begin. The int constructor stores the negative code from
 * TECvsBegin through the inherited setKey. Catching TongOpenException also catches this type.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import java.util.HashMap;

public class TongConvOpenException extends TongOpenException {
	private static final long serialVersionUID = -8566859237461983720L;
	private static HashMap errorMessages = new HashMap();
	static {
		errorMessages.put("-1", " Apply Buffer Memory Fail ");
		errorMessages.put("-2", " Message Queue Error ");
		errorMessages.put("-3", " Read Data From Message Queue Error ");
		errorMessages.put("-4", " Read Data From Buffer Error ");
		errorMessages.put("-5", " Set TimeOut Time Error ");
		errorMessages.put("-98", " Connection is Lost ");
	}

	public TongConvOpenException() {

	}

	public TongConvOpenException(int key) {
		this.setKey(key);
	}

}
