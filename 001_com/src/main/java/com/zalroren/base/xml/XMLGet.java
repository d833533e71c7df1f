package com.zalroren.base.xml;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the named child elements of a DOM node.
 */
public class XMLGet {

	public static boolean hasElement(Node node, String name) {
		return getNamedChild(node, name) != null;
	}

	/**
	 * @return the text of the first child element of that name, or null
	 */
	public static String getString(Node node, String name) {
		return getString(node, name, 0);
	}

	/**
	 * @return the text of the index-th (from 0) child element of that name, or null
	 */
	public static String getString(Node node, String name, int index) {
		Node child = getNamedChild(node, name, index);
		return (child == null) ? null : child.getTextContent();
	}

	public static Node getNamedChild(Node node, String name) {
		return getNamedChild(node, name, 0);
	}

	public static Node getNamedChild(Node node, String name, int index) {
		Vector<Node> children = namedChildren(node, name);
		return (index < children.size()) ? children.get(index) : null;
	}

	public static Enumeration getNamedChildren(Node node, String name) {
		return namedChildren(node, name).elements();
	}

	public static int countNamedChildren(Node node, String name) {
		return namedChildren(node, name).size();
	}

	private static Vector<Node> namedChildren(Node node, String name) {
		Vector<Node> found = new Vector<Node>();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				found.add(child);
			}
		}
		return found;
	}
}
