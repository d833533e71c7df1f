/*
 * Holds a procedure description with a name, a verb and an optional Prepare step in preCall. It is
 * a serializable Method whose construct returns the same instance without reading the business
 * object.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.Method;

import java.io.Serializable;

public class Procedure extends Method implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -2889796103207626543L;
	private String name = null;
	private String verb = null;
	
	/**
	 * Stays null until setPreCall is called, and nothing in this class reads it.
	 */
	private Prepare preCall;

	public Procedure() {
		super();
	}
	public String getVerb() {
		return verb;
	}
	public void setVerb(String verb) {
		this.verb = verb;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Prepare getPreCall() {
		return preCall;
	}
	public void setPreCall(Prepare preCall) {
		this.preCall = preCall;
	}
	/* (non-Javadoc)
	 * @see com.zalroren.ua.adapter.framework.base.Method#construct(com.zalroren.ua.adapter.framework.base.BusinessObject)
	 */
	@Override
	public Method construct(BusinessObject b) throws BOException {
		
		// The BusinessObject argument is ignored, so construct returns this instance with its
		// fields exactly as the setters left them.
		return this;
	}
}
