package com.zalroren.ua.adapter.framework.base;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values a method read, keyed by the field or action variable they belong to. The host hands
 * it back to the business object with BusinessObject.applyFieldValues.
 */
public class FieldValueMap extends ResultInstance {

	private static final long serialVersionUID = 1L;

	private final Map<Field, Object> values = new LinkedHashMap<Field, Object>();

	public void setValue(Field field, Object value) {
		values.put(field, value);
	}

	public Object getValue(Field field) {
		return values.get(field);
	}

	public Set<Field> getFields() {
		return values.keySet();
	}
}
