/*
 * Describes what a JDBC method returns: whether it is a list, which fields come back, and whether
 * it counts as an object or a status result.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.ua.adapter.framework.base.Result;

import java.io.Serializable;

public class JDBCResult
	extends Result
	implements Serializable {



	private static final long serialVersionUID = 6325779943045409903L;

	private boolean list = false;

	private String[] returnedFields;


	public String[] getReturnedFields() {
		return returnedFields;
	}


	public void setReturnedFields(
		String[] returnedFields) {

		this.returnedFields = returnedFields;
	}


	public boolean isList() {
		return list;
	}


	public void setList(
		boolean list) {

		this.list = list;
	}


	public boolean isStatusResult() {
		if (isObjectResult()) {
			return false;
		}
		else {
			return true;
		}
	}


	public boolean isObjectResult() {
		// "object" or "objects" in any case makes an object result; every other type, null
		// included, makes a status result.
		if ("object".equalsIgnoreCase(getType()) || "objects".equalsIgnoreCase(getType())) {
			return true;
		}
		else {
			return false;
		}
	}
}
