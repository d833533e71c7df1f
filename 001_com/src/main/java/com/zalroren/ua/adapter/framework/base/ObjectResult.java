package com.zalroren.ua.adapter.framework.base;

/**
 * A query result: null, one value object, or an ArrayList of them.
 */
public class ObjectResult extends ResultInstance {

	private static final long serialVersionUID = 1L;

	private Object object;

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
