// Stand-in for IBM XML4J's com.ibm.xml.parser.TXDocument (not on Maven Central): a Xerces DOM
// document whose elements are TXElement. Name it as the Xerces DOMParser property
// http://apache.org/xml/properties/dom/document-class-name (namespaces off, deferred expansion off).
package com.ibm.xml.parser;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class TXDocument extends DocumentImpl {

	private static final long serialVersionUID = 1L;

	public Element createElement(String tagName) throws DOMException {
		if (errorChecking && !isXMLName(tagName, "1.1".equals(getXmlVersion()))) {
			throw new DOMException(DOMException.INVALID_CHARACTER_ERR, "Invalid XML name: " + tagName);
		}
		return new TXElement(this, tagName);
	}
}
