// Stand-in for IBM XML4J's com.ibm.xml.parser.TXElement (not on Maven Central): a Xerces DOM
// element with XML4J's getText(). Documents of class TXDocument create these elements.
package com.ibm.xml.parser;

import org.apache.xerces.dom.ElementImpl;

public class TXElement extends ElementImpl {

	private static final long serialVersionUID = 1L;

	public TXElement(TXDocument ownerDocument, String name) {
		super(ownerDocument, name);
	}

	/**
	 * @return the text content of this element and its descendants
	 */
	public String getText() {
		return getTextContent();
	}
}
