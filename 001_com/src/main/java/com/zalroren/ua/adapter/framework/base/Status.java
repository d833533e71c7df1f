/*
 * Holds the return code and message of one update, which Statuses collects in order and lists
 * through toString.
 */
package com.zalroren.ua.adapter.framework.base;

/**
 * The outcome of an update: return code "0" is success.
 */
public class Status extends ResultInstance {

	private static final long serialVersionUID = 1L;

	private String returnCode;

	private String returnMessage;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	/**
	 * A null part prints as "null": code "0" with no message gives "0 null".
	 */
	public String toString() {
		return returnCode + " " + returnMessage;
	}
}
