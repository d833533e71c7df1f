/*
 * Error for a failed conversation receive. Unlike its siblings, it turns the code into text once,
 * at construction, and passes that text up as the Exception message.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import java.util.HashMap;

public class TongConvRecException extends Exception {
	private static final long serialVersionUID = -8566859237461983722L;
	private static HashMap errorMessages = new HashMap();
	static {
		errorMessages.put("-3", " Read Message Queue Error or TimeOut ");
		errorMessages.put("-4", " Receive Tong Core Terminate ");
		errorMessages.put("-5", " Apply Buffer Memory Fail ");
		errorMessages.put("-6", " Write Message Queue Error or TimeOut ");
		errorMessages.put("-7", " Set TimeOut Time Error ");
		errorMessages.put("-98", " Connection is Lost ");
	}

	public TongConvRecException() {

	}

	public TongConvRecException(int key) {
		// For example, -4 gives " Receive Tong Core Terminate ", while an unlisted code such as -1
		// leaves the message null.
		super((String)errorMessages.get(new Integer(key).toString()));
	}
}
