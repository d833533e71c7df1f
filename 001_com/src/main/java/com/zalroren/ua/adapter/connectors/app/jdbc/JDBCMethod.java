/*
 * Holds one JDBC method definition for a business object, a method body string and its parameter
 * names, stored as passed in.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.Method;

import java.io.Serializable;

public class JDBCMethod
	extends Method
	implements Serializable {


	private static final long serialVersionUID = 232761098168897395L;

	private String methodBody;

	private String[] parameters;


	public String getMethodBody() {
		return methodBody;
	}


	public void setMethodBody(
		String methodBody) {

		this.methodBody = methodBody;
	}


	public String[] getParameters() {
		return parameters;
	}


	public void setParameters(
		String[] parameters) {

		this.parameters = parameters;
	}


	/**
	 * Returns this same instance, so every business object using it shares one definition.
	 */
	public Method construct(
		BusinessObject businessObject) throws BOException {

		return this;
	}
}
