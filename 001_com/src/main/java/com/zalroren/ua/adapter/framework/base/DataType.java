package com.zalroren.ua.adapter.framework.base;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The base types of business object fields. A type name is a definition type (string, int,
 * long, short, byte, float, double, boolean, decimal, date, time, datetime or timestamp, blob or
 * bytes) or a simple Java class name (String, Integer, BigDecimal, Timestamp, [B ...); case is
 * ignored. Any other name is a class name, not a base type.
 */
public class DataType implements DataTypeConstants {

	private static final Map<String, Integer> codes = new HashMap<String, Integer>();

	private static final Map<String, Class> classes = new HashMap<String, Class>();

	static {
		define(TYPE_STRING, String.class, "string");
		define(TYPE_INT, int.class, "int", "integer");
		define(TYPE_FLOAT, float.class, "float");
		define(TYPE_DOUBLE, double.class, "double");
		define(TYPE_DATE, Date.class, "date");
		define(TYPE_DECIMAL, BigDecimal.class, "decimal", "bigdecimal");
		define(TYPE_BOOLEAN, boolean.class, "boolean");
		define(TYPE_LONG, long.class, "long");
		define(TYPE_BLOB, byte[].class, "blob", "bytes", "[b");
		define(TYPE_TIME, Date.class, "time");
		define(TYPE_DATETIME, Date.class, "datetime", "timestamp");
		define(TYPE_BYTE, byte.class, "byte");
		define(TYPE_SHORT, short.class, "short");
	}

	private static void define(int code, Class cls, String... names) {
		for (int i = 0; i < names.length; i++) {
			codes.put(names[i], Integer.valueOf(code));
			classes.put(names[i], cls);
		}
	}

	/**
	 * @return the type code (DataTypeConstants), TYPE_UNKNOWN for a name that is no base type
	 */
	public static int getTypeCode(String type) {
		Integer code = (type == null) ? null : codes.get(type.toLowerCase());
		return (code == null) ? TYPE_UNKNOWN : code.intValue();
	}

	/**
	 * @return the Java class a value of that base type has in a value object (primitive for the
	 * numbers and boolean, java.util.Date for the date types), null for a name that is no base type
	 */
	public static Class getTypeClass(String type) {
		return (type == null) ? null : classes.get(type.toLowerCase());
	}

	public static boolean isBaseType(String type) {
		return getTypeClass(type) != null;
	}
}
