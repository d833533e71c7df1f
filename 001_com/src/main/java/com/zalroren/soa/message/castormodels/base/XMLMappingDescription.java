/*
 * Serializable bean holding three names for a broker: its mapping file and its request and
 * response class names. All three start null and are set one at a time through the setters, with
 * no check on their values.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;

/**
 * Names the request and response classes of a broker and its mapping (XSLT) file.
 */
public class XMLMappingDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mappingFile;

	private String reqClassName;

	private String respClassName;

	public String getMappingFile() {
		return mappingFile;
	}

	public void setMappingFile(String mappingFile) {
		this.mappingFile = mappingFile;
	}

	public String getReqClassName() {
		return reqClassName;
	}

	public void setReqClassName(String reqClassName) {
		this.reqClassName = reqClassName;
	}

	public String getRespClassName() {
		return respClassName;
	}

	public void setRespClassName(String respClassName) {
		this.respClassName = respClassName;
	}
}
