package bea.jolt.pool;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Jolt client's bea.jolt.pool.SessionPoolManager: keeps session pools by name;
 * creating a pool under a name in use replaces that pool.
 */
public class SessionPoolManager {
	public static SessionPoolManager poolmgr;

	private final Map<String, SessionPool> pools = new HashMap<String, SessionPool>();

	/** Returns the number of sessions opened, min at most. */
	public synchronized int createSessionPool(String[] primary, String[] secondary, int min, int max,
			UserInfo info, String name) {
		SessionPool pool = new SessionPool(primary, secondary, max, info);
		pools.put(name, pool);
		return pool.open(min);
	}

	public synchronized SessionPool getSessionPool(String name) {
		return pools.get(name);
	}
}
