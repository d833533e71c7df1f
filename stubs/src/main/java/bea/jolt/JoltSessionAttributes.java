package bea.jolt;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Jolt client's bea.jolt.JoltSessionAttributes: the named settings a session is
 * opened with (APPADDRESS "//host:port", IDLETIMEOUT, SENDTIMEOUT, RECVTIMEOUT).
 */
public class JoltSessionAttributes {
	final Map<String, Object> values = new HashMap<String, Object>();

	public void setInt(String name, int value) {
		values.put(name, Integer.valueOf(value));
	}

	public void setString(String name, String value) {
		values.put(name, value);
	}
}
