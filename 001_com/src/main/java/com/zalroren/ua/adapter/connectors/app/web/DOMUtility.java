package com.zalroren.ua.adapter.connectors.app.web;

import org.w3c.dom.Node;

/**
 * Reads values out of definition elements.
 */
public class DOMUtility {

	/**
	 * @return the element's text, trimmed (null for null)
	 */
	public static String unmarshallText(Node node) {
		if (node == null) {
			return null;
		}
		String text = node.getTextContent();
		return (text == null) ? null : text.trim();
	}
}
