package bea.jolt.pool;

import bea.jolt.JoltServices;

/**
 * Stand-in for the Jolt client's bea.jolt.pool.Result: the reply fields of SessionPool.call, or,
 * when the service failed, its error number and message (errno 0 on success).
 */
public class Result extends DataSet {
	int errno;

	String errmsg;

	public Object getValue(String name, Object defaultValue) {
		return JoltServices.get(fields, name, 0, defaultValue);
	}

	public Object getValue(String name, int index, Object defaultValue) {
		return JoltServices.get(fields, name, index, defaultValue);
	}
}
