package com.zalroren.ua.adapter.exceptions;

/**
 * A template could not be filled in.
 */
public class TemplateException extends DataException {

	private static final long serialVersionUID = 1L;

	public TemplateException(String message, int code) {
		super(message, code);
	}
}
