/*
 * Extends the commons-httpclient PostMethod with a request charset that is fixed at construction
 * and only read afterwards.
 */
package com.zalroren.ua.adapter.connectors.app.web;

import org.apache.commons.httpclient.methods.PostMethod;

public class NewPostMethod extends PostMethod{
	
	private String requestCharSet;
	public NewPostMethod(String requestCharSet){
		super();
		this.requestCharSet = requestCharSet;
	}
	/**
	 * @return request char set
	 */
	public String getRequestCharSet() {
		return requestCharSet;
	}

}
