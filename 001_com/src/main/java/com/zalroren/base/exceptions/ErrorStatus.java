package com.zalroren.base.exceptions;

import java.io.Serializable;

/**
 * The status of a failed transaction: a description, and the key that identifies the error.
 */
public class ErrorStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorID;

	private final String description;

	public ErrorStatus(String message) {
		this.description = message;
	}

	/**
	 * @return this status, identified by the given key
	 */
	public ErrorStatus asKeyedErrorStatus(String key) {
		this.errorID = key;
		return this;
	}

	public String getErrorID() {
		return errorID;
	}

	/**
	 * @return the description of the error
	 */
	public String getChineseDescription() {
		return description;
	}

	public String toString() {
		return (errorID == null) ? String.valueOf(description) : errorID + ": " + description;
	}
}
