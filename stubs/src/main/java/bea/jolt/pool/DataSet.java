package bea.jolt.pool;

import bea.jolt.JoltServices;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Jolt client's bea.jolt.pool.DataSet: named fields with one or more occurrences,
 * the request of SessionPool.call.
 */
public class DataSet {
	Map<String, List<Object>> fields = new HashMap<String, List<Object>>();

	public void setValue(String name, Object value) {
		JoltServices.set(fields, name, 0, value);
	}

	public void setValue(String name, int index, Object value) {
		JoltServices.set(fields, name, index, value);
	}
}
