package com.zalroren.ua.adapter.framework.base;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.ResLoader;
import com.zalroren.soa.deployment.RepositoryDeployer;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.exceptions.DataException;
import com.zalroren.ua.adapter.exceptions.TransformException;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One operation of a business object: its definition, the request (value) object, the action's
 * variables and a cursor over the action's methods. Made by BusinessObjectHome.
 */
public class BusinessObject implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private final String operation;

	private final BusinessObjectDefinition xmlschema;

	private Object reqObject;

	private Map variables;

	private String requestId;

	private int cursor;

	// the current method as construct gave it, until the cursor or the data it was built from changes
	private transient Method constructed;

	BusinessObject(String operation, BusinessObjectDefinition xmlschema) {
		this.operation = operation;
		this.xmlschema = xmlschema;
	}

	public BusinessObjectDefinition getXmlschema() {
		return xmlschema;
	}

	public String getOperation() {
		return operation;
	}

	public Action getAction() {
		return xmlschema.getAction(operation);
	}

	/**
	 * @return the action's methods as defined (not constructed), or null
	 */
	public Method[] getAllMethods() {
		return getAction().getALLMethods();
	}

	/**
	 * @return whether the cursor is on a method
	 */
	public boolean hasNextMethod() {
		Method[] methods = getAllMethods();
		return methods != null && cursor < methods.length;
	}

	/**
	 * @return the method under the cursor, constructed for this business object, or null past
	 * the last one
	 */
	public Method getCurrentMethod() throws BOException {
		if (!hasNextMethod()) {
			return null;
		}
		if (constructed == null) {
			constructed = getAllMethods()[cursor].construct(this);
		}
		return constructed;
	}

	public void moveToNextMethod() {
		cursor++;
		constructed = null;
	}

	public void resetMethods() {
		cursor = 0;
		constructed = null;
	}

	public Object getReqObject() {
		return reqObject;
	}

	public void setReqObject(Object reqObject) {
		this.reqObject = reqObject;
		constructed = null;
	}

	/**
	 * @return the variable values by name (null until a value is set)
	 */
	public Map getVariables() {
		return variables;
	}

	public void setVariables(Map variables) {
		this.variables = variables;
		constructed = null;
	}

	public Object getVariableValue(String name) {
		return (variables == null) ? null : variables.get(name);
	}

	/**
	 * @return the action's variable of that name, or null
	 */
	public Field getVariable(String name) {
		return getAction().getVariable(name);
	}

	public Class getVariableClass(String name) throws BOException {
		Field variable = getVariable(name);
		return (variable == null) ? null : variable.getFieldClass();
	}

	public boolean isVariable(String name) {
		return getAction().isSupportedVariable(name);
	}

	public boolean isField(String name) {
		return xmlschema.validateField(name);
	}

	public Field getField(String name) {
		return xmlschema.getField(name);
	}

	/**
	 * @return the value of the field in the request object (its getter), null without a request
	 * object or for an undefined field
	 */
	public Object getFieldValue(String name) throws BOException {
		if (reqObject == null || !isField(name)) {
			return null;
		}
		try {
			return reqObject.getClass().getMethod("get" + name).invoke(reqObject);
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, "BusinessObject: cannot read field " + name);
			throw new BOException("Field " + name + " cannot be read.", 107);
		}
	}

	public String getRequestId() {
		return requestId;
	}

	/**
	 * Names the request for connection pooling (the Web connector keys its pool with it).
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * @return a copy with its own cursor and variable map, sharing the definition and request
	 */
	public BusinessObject cloneBO() throws DataException {
		try {
			BusinessObject copy = (BusinessObject)clone();
			copy.variables = (variables == null) ? null : new HashMap(variables);
			copy.constructed = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new BOException("BO clone failed.", 104);
		}
	}

	/**
	 * Takes back what a method read (the host calls it with each FieldValueMap execute returns):
	 * the value of a defined field goes into the request object through its setter (a List
	 * becoming an array where the setter takes one; the request object is created if there is
	 * none), the value of an action variable, or of any other name, into the variables.
	 */
	public void applyFieldValues(FieldValueMap values) throws BOException {
		if (values == null) {
			return;
		}
		for (Iterator<Field> i = values.getFields().iterator(); i.hasNext();) {
			Field field = i.next();
			Object value = values.getValue(field);
			if (getVariable(field.getName()) == field || !isField(field.getName())) {
				if (variables == null) {
					variables = new HashMap();
				}
				variables.put(field.getName(), value);
			} else {
				setFieldValue(field.getName(), value);
			}
		}
		constructed = null;
	}

	private void setFieldValue(String name, Object value) throws BOException {
		if (reqObject == null) {
			try {
				reqObject = ResLoader.getClassForName(xmlschema.getClassName(),
					RepositoryDeployer.getInstance().getClassLoader()).newInstance();
			} catch (Exception e) {
				ResSystem.getLog().reportException(e, "BusinessObject: cannot create " + xmlschema.getClassName());
				throw new BOException("Create business object failed. BO name:" + xmlschema.getClassName(), 104);
			}
		}
		java.lang.reflect.Method[] methods = reqObject.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Class[] parameters = methods[i].getParameterTypes();
			if (parameters.length != 1 || !methods[i].getName().equals("set" + name)) {
				continue;
			}
			Object converted = convert(value, parameters[0]);
			if (converted == null && parameters[0].isPrimitive()) {
				return;
			}
			if (accepts(parameters[0], converted)) {
				try {
					methods[i].invoke(reqObject, converted);
					return;
				} catch (Exception e) {
					ResSystem.getLog().reportException(e, "BusinessObject: cannot set field " + name);
					throw new BOException("Field " + name + " cannot be set.", 108);
				}
			}
		}
		throw new BOException("No setter for field " + name + " takes " + value + ".", 108);
	}

	/**
	 * Calls the public static method named by execute ("package.Class.method") with the values of
	 * the action's variables, in their declaration order; a value it returns becomes the request
	 * object.
	 */
	public void callTransform(String execute) throws TransformException {
		int dot = execute.lastIndexOf('.');
		List<Field> declared = getAction().getVariableList();
		try {
			Class cls = ResLoader.getClassForName(execute.substring(0, dot),
				RepositoryDeployer.getInstance().getClassLoader());
			java.lang.reflect.Method[] methods = cls.getMethods();
			for (int i = 0; i < methods.length; i++) {
				Class[] parameters = methods[i].getParameterTypes();
				if (!methods[i].getName().equals(execute.substring(dot + 1)) || parameters.length != declared.size()) {
					continue;
				}
				Object[] arguments = new Object[parameters.length];
				for (int j = 0; j < arguments.length; j++) {
					arguments[j] = convert(getVariableValue(declared.get(j).getName()), parameters[j]);
				}
				Object result = methods[i].invoke(null, arguments);
				if (result != null) {
					setReqObject(result);
				}
				return;
			}
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, "BusinessObject: transform " + execute + " failed");
			throw new TransformException("Transform " + execute + " failed: " + e, 102);
		}
		throw new TransformException("No public static method " + execute + " takes " + declared.size()
			+ " variables.", 102);
	}

	/**
	 * Turns a List into an array, or an array into a List, when the target class asks for it.
	 */
	private static Object convert(Object value, Class target) {
		if (value instanceof Collection && target.isArray()) {
			Object[] items = ((Collection)value).toArray();
			Object array = Array.newInstance(target.getComponentType(), items.length);
			try {
				for (int i = 0; i < items.length; i++) {
					Array.set(array, i, items[i]);
				}
			} catch (IllegalArgumentException e) {
				return value;
			}
			return array;
		}
		if (value != null && value.getClass().isArray() && Collection.class.isAssignableFrom(target)
			&& target.isAssignableFrom(ArrayList.class)) {
			List list = new ArrayList();
			for (int i = 0; i < Array.getLength(value); i++) {
				list.add(Array.get(value, i));
			}
			return list;
		}
		return value;
	}

	private static boolean accepts(Class target, Object value) {
		if (value == null) {
			return !target.isPrimitive();
		}
		if (target.isPrimitive()) {
			return Array.get(Array.newInstance(target, 1), 0).getClass().equals(value.getClass());
		}
		return target.isInstance(value);
	}
}
