/*
 * Logout failure that carries only text; logOut passes fixed text with no code.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

public class TongLogoutException extends Exception {
	private static final long serialVersionUID = -8566859237461983720L;
	public TongLogoutException() {
		
	}
	
	public TongLogoutException(String m) {
		super(m);
	}
}
