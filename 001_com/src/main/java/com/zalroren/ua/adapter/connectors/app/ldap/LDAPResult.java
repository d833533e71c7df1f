/*
 * Adds two plain strings, a result field name and a variable name, to the framework Result; the
 * accessors store and return them without checks.
 */
package com.zalroren.ua.adapter.connectors.app.ldap;

import com.zalroren.ua.adapter.framework.base.Result;

public class LDAPResult extends Result {
	private String resultField; 
	private String variable;
	public String getResultField() {
		return resultField;
	}
	public void setResultField(String resultField) {
		this.resultField = resultField;
	}
	public String getVariable() {
		return variable;
	}
	public void setVariable(String variable) {
		this.variable = variable;
	}

}
