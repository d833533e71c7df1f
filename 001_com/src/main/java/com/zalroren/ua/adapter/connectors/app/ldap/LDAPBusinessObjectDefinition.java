package com.zalroren.ua.adapter.connectors.app.ldap;

import com.zalroren.base.xml.XMLGet;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.framework.base.BusinessObjectDefinition;
import com.zalroren.ua.adapter.framework.base.Method;

import java.util.Enumeration;

import org.w3c.dom.Node;

/**
 * Reads the LDAP method definitions of a business object from XML; the constants come from
 * LDAPConstants.
 */
public class LDAPBusinessObjectDefinition extends BusinessObjectDefinition implements LDAPConstants {

	private static final long serialVersionUID = 1;

	public LDAPBusinessObjectDefinition(String nodeName) throws BOException  {
		super(nodeName);
	}

	/**
	 *  Parse the xml to get an array of LDAPMethod structure, one for each
	 *  <A>Method</A> child element.
	 */
	public Method[] parseAction(org.w3c.dom.Node action) throws BOException {
		int numberAdded = 0;
		// The array is sized from a count of the Method children taken beforehand, so the loop
		// fills every slot. With no Method children an empty array is returned.
		Method[] at = new Method[XMLGet.countNamedChildren(action,
				METHOD)];
		Enumeration nodes = XMLGet.getNamedChildren(action,
				METHOD);
		while (nodes.hasMoreElements()) {
			org.w3c.dom.Node temp = (org.w3c.dom.Node) nodes.nextElement();

			LDAPMethod command = parseMethodNode(temp);

			// The Result is read from the same Method element, so each method carries its own
			// result settings.
			command.setResult(parseResult(temp));

			at[numberAdded++] = command;
		}
		return at;
	}

	/**
	 * With no Result child, the returned LDAPResult has nothing set.
	 */
	private static LDAPResult parseResult(org.w3c.dom.Node n) {
		LDAPResult result = new LDAPResult();
		Node child = null;
		if (XMLGet.hasElement(n, RESULT)) {
			child = XMLGet.getNamedChild(n, RESULT);
			// A variable attribute takes precedence. The element text is used as the result field
			// only when that attribute is absent.
			if (child.getAttributes().getNamedItem(VARIABLE) != null) {
				result.setVariable(child.getAttributes().getNamedItem(VARIABLE)
						.getNodeValue().trim());
			} else {
				// get the text of the Result element
				result.setResultField(XMLGet.getString(n, RESULT));
			}

			if (child.getAttributes().getNamedItem(TYPE) != null) {
				result.setType(child.getAttributes().getNamedItem(TYPE)
								.getNodeValue().trim());
			}

		}
		return result;
	}

	protected LDAPMethod parseMethodNode(org.w3c.dom.Node n) {
		LDAPMethod command = new LDAPMethod();
		String type = "";
		Node child = null;

		if (n.getAttributes().getNamedItem(OPERATION) != null) {
			type = n.getAttributes().getNamedItem(OPERATION).getNodeValue().trim();
			command.setOperation(type);
		}
		// When both operation and type are present, type is applied second and overwrites the
		// operation.
		if (n.getAttributes().getNamedItem(TYPE) != null) {
			type = n.getAttributes().getNamedItem(TYPE).getNodeValue().trim();
			command.setOperation(type);
			if (n.getAttributes().getNamedItem(EXECUTE) != null) {
				String transform_name = n.getAttributes().getNamedItem(EXECUTE)
						.getNodeValue().trim();
				command.setTransform_name(transform_name);
			}
		}

		// The match ignores case. A transform method keeps only its operation and execute name,
		// and no Dn, attribute or search settings are read for it. If neither operation nor type
		// is given, type stays empty and the full parse runs.
		if (!TRANSFORM.equalsIgnoreCase(type)) {
			// Get the Dn element
			if (XMLGet.hasElement(n, DN)) {
				command.setDN(XMLGet.getString(n, DN));
			}

			// Get the Update-Type element
			if (XMLGet.hasElement(n, UPDATE_TYPE)) {
				command.setUpdateType(XMLGet.getString(n, UPDATE_TYPE));
			}

			// Get the Attribute elements. These are names that map to the column
			// names given in their column attribute.
			int nbr_column_field = XMLGet.countNamedChildren(n, ATTRIBUTE);
			for (int i = 0; i < nbr_column_field; i++) {
				child = XMLGet.getNamedChild(n, ATTRIBUTE, i);
				// check if this is for a specific column
				if (child.getAttributes().getNamedItem(COLUMN) != null) {
					String column = child.getAttributes().getNamedItem(COLUMN)
							.getNodeValue().trim();
					command.setAttributeMap(XMLGet.getString(n, ATTRIBUTE, i),
							column);
				}
			}

			// Get the SEARCH_OBJECTCLASS element
			if (XMLGet.hasElement(n, SEARCH_OBJECTCLASS)) {
				command.setSearchObjectclass(XMLGet
						.getString(n, SEARCH_OBJECTCLASS));
			}

			// Get the SEARCH_SCOPE element
			if (XMLGet.hasElement(n, SEARCH_SCOPE)) {
				command.setSearchScope(XMLGet
						.getString(n, SEARCH_SCOPE));
			}

			// Get the SEARCH_BASE element
			if (XMLGet.hasElement(n, SEARCH_BASE)) {
				command.setSearchBase(XMLGet
						.getString(n, SEARCH_BASE));
			}

			// Get the FILTER element
			if (XMLGet.hasElement(n, FILTER)) {
				command.setFilter(XMLGet.getString(n, FILTER));
			}

		}
		return command;
	}

}
