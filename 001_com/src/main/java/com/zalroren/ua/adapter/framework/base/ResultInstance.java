package com.zalroren.ua.adapter.framework.base;

import java.io.Serializable;

/**
 * What one execute of a business object gives back.
 */
public abstract class ResultInstance implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
