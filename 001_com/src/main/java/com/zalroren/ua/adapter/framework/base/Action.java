package com.zalroren.ua.adapter.framework.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An operation of a business object definition: its result type, its variables (in
 * declaration order) and its methods.
 */
public class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String resultType;

	private final Map<String, Field> variables = new LinkedHashMap<String, Field>();

	private Method[] methods;

	public Action(String name, String resultType) {
		this.name = name;
		this.resultType = resultType;
	}

	public String getName() {
		return name;
	}

	public String getResultType() {
		return resultType;
	}

	/**
	 * @return the methods in definition order, or null when the action has none
	 */
	public Method[] getALLMethods() {
		return methods;
	}

	/**
	 * Keeps the methods parseAction gave, leaving out null entries (methods it could not build).
	 */
	void setMethods(Method[] parsed) {
		if (parsed == null) {
			methods = null;
			return;
		}
		List<Method> kept = new ArrayList<Method>();
		for (int i = 0; i < parsed.length; i++) {
			if (parsed[i] != null) {
				kept.add(parsed[i]);
			}
		}
		methods = kept.toArray(new Method[kept.size()]);
	}

	void addVariable(Field variable) {
		variables.put(variable.getName(), variable);
	}

	public boolean isSupportedVariable(String name) {
		return variables.containsKey(name);
	}

	/**
	 * @return the variable of that name, or null
	 */
	public Field getVariable(String name) {
		return variables.get(name);
	}

	List<Field> getVariableList() {
		return new ArrayList<Field>(variables.values());
	}
}
