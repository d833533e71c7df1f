package bea.jolt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part, not in the Jolt client API: the in-process registry of the Tuxedo services that
 * JoltRemoteService.call and SessionPool.call reach through call. A run or test registers a
 * service by name.
 * Fields travel as a map from field name to its occurrences (Byte, Short, Integer, Float, Double,
 * String or byte[]); get and set read and write one occurrence of such a map.
 */
public final class JoltServices {

	/** A service: computes the reply fields from the request fields; throwing fails the call (TPESVCFAIL). */
	public interface Service {
		Map<String, List<Object>> call(Map<String, List<Object>> request) throws Exception;
	}

	private static final Map<String, Service> services = new ConcurrentHashMap<String, Service>();

	private JoltServices() {
	}

	public static void register(String name, Service service) {
		services.put(name, service);
	}

	/**
	 * Hands the request fields to the named service and returns its reply fields. Throws
	 * SessionException on an ended session, TransactionException on an ended or timed-out
	 * transaction (trans may be null), ServiceException for an unknown service and
	 * ApplicationException when the service fails.
	 */
	public static Map<String, List<Object>> call(String service, Map<String, List<Object>> fields,
			JoltSession session, JoltTransaction trans) {
		session.check();
		if (trans != null) {
			trans.check();
		}
		Service target = services.get(service);
		if (target == null) {
			throw new ServiceException("No such service (TPENOENT): " + service);
		}
		Map<String, List<Object>> reply;
		try {
			reply = target.call(fields);
		} catch (Exception e) {
			throw new ApplicationException("Service " + service + " failed (TPESVCFAIL): " + e.getMessage());
		}
		return reply == null ? new HashMap<String, List<Object>>() : reply;
	}

	/** The occurrence index of the field, or defaultValue when it is absent. */
	public static Object get(Map<String, List<Object>> fields, String name, int index, Object defaultValue) {
		List<Object> values = fields == null ? null : fields.get(name);
		Object value = values != null && index >= 0 && index < values.size() ? values.get(index) : null;
		return value == null ? defaultValue : value;
	}

	/** Sets the occurrence index of the field; an index past the last occurrence appends. */
	public static void set(Map<String, List<Object>> fields, String name, int index, Object value) {
		List<Object> values = fields.get(name);
		if (values == null) {
			values = new ArrayList<Object>();
			fields.put(name, values);
		}
		while (values.size() <= index) {
			values.add(null);
		}
		values.set(index, value);
	}
}
