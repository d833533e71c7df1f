package com.zalroren.ua.adapter.framework.base;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.xml.XMLGet;
import com.zalroren.ua.adapter.exceptions.BOException;

import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A business object definition, read from the file &lt;name&gt;.xml in the folder named by
 * [Adapter Environment] Repository (the working folder without it):
 * <pre>
 * &lt;BusinessObject class="com.example.Customer"&gt;
 *   &lt;Field name="Id" type="int"/&gt;
 *   &lt;Field name="Phones" type="string" list="true"/&gt;
 *   &lt;Action name="query" result="object"&gt;
 *     &lt;Variable name="Ids" type="int" list="true"/&gt;
 *     &lt;Method ...&gt;...&lt;/Method&gt;   (read by the connector's parseAction)
 *   &lt;/Action&gt;
 * &lt;/BusinessObject&gt;
 * </pre>
 * Elements are parsed as com.ibm.xml.parser.TXElement. The framework reads the Field, Action
 * and Variable elements; each Action element, without its Variable children, then goes to the
 * subclass's parseAction.
 */
public abstract class BusinessObjectDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String DOCUMENT_CLASS = "com.ibm.xml.parser.TXDocument";

	private final String name;

	private final String className;

	private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

	private final Map<String, Action> actions = new HashMap<String, Action>();

	protected BusinessObjectDefinition(String name) throws BOException {
		this.name = name;
		Element root = load(name);
		className = root.getAttribute("class");
		Enumeration e = XMLGet.getNamedChildren(root, "Field");
		while (e.hasMoreElements()) {
			Field field = toField((Element)e.nextElement());
			fields.put(field.getName(), field);
		}
		e = XMLGet.getNamedChildren(root, "Action");
		while (e.hasMoreElements()) {
			Element el = (Element)e.nextElement();
			Action action = new Action(el.getAttribute("name"), el.getAttribute("result"));
			Enumeration v = XMLGet.getNamedChildren(el, "Variable");
			while (v.hasMoreElements()) {
				Element variable = (Element)v.nextElement();
				action.addVariable(toField(variable));
				el.removeChild(variable);
			}
			action.setMethods(parseAction(el));
			actions.put(action.getName(), action);
		}
	}

	private static Element load(String name) throws BOException {
		String repository = ResSystem.getConfig().getProperty("Adapter Environment", "Repository", ".");
		File file = new File(repository, name + ".xml");
		try {
			DOMParser parser = new DOMParser();
			parser.setFeature("http://xml.org/sax/features/namespaces", false);
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
			parser.setProperty("http://apache.org/xml/properties/dom/document-class-name", DOCUMENT_CLASS);
			parser.parse(file.toURI().toString());
			return parser.getDocument().getDocumentElement();
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, "BusinessObjectDefinition: cannot read " + file);
			throw new BOException("BO definition " + name + " cannot be read.", 100);
		}
	}

	private static Field toField(Element el) {
		String type = el.getAttribute("type");
		String cls = el.getAttribute("class");
		return new Field(el.getAttribute("name"), (type.length() == 0) ? "string" : type,
			"true".equalsIgnoreCase(el.getAttribute("list")), (cls.length() == 0) ? null : cls);
	}

	/**
	 * Builds the methods of one action from its Method children.
	 */
	public abstract Method[] parseAction(Node action) throws BOException;

	public String getName() {
		return name;
	}

	/**
	 * @return the class name of the request (value) object
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return the action of that name, or null
	 */
	public Action getAction(String operation) {
		return actions.get(operation);
	}

	/**
	 * @return the field of that name, or null
	 */
	public Field getField(String name) {
		return fields.get(name);
	}

	public boolean validateField(String name) {
		return fields.containsKey(name);
	}
}
