package com.zalroren.ua.adapter.framework.base;

import com.zalroren.ua.adapter.exceptions.BOException;

import java.io.Serializable;

/**
 * One method of an action, as a connector's definition class parsed it. BusinessObject calls
 * construct with itself before the method is used, after the request object is set.
 */
public abstract class Method implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private Result result;

	/**
	 * @return the method to use for this business object (this one, or one built from it)
	 */
	public abstract Method construct(BusinessObject businessObject) throws BOException;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public void setId(String id) {
		this.id = id;
	}
}
