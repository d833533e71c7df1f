package com.zalroren.ua.adapter.framework.base;

import java.io.Serializable;

/**
 * The result part of a method definition; type is the Result element's type attribute.
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
