/*
 * Serializable bean holding the code and the text of one response status message; both start null
 * and change only through the setters, with no check on their values.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;

/**
 * A status message of a response.
 */
public class StatusMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String statusMessageCode;

	private String statusMessageText;

	public String getStatusMessageCode() {
		return statusMessageCode;
	}

	public void setStatusMessageCode(String statusMessageCode) {
		this.statusMessageCode = statusMessageCode;
	}

	public String getStatusMessageText() {
		return statusMessageText;
	}

	public void setStatusMessageText(String statusMessageText) {
		this.statusMessageText = statusMessageText;
	}
}
