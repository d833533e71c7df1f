/*
 * Checked error for a failed end of a transaction, with an optional message.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

public class TongCloseException extends Exception {
	private static final long serialVersionUID = -8566859237461983720L;
	public TongCloseException() {
		
	}
	public TongCloseException(String m) {
		super(m);
	}
}
