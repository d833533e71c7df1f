package bea.jolt.pool;

/**
 * Stand-in for the Jolt client's bea.jolt.pool.SessionPoolException (unchecked): no session of the pool can be had.
 */
public class SessionPoolException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SessionPoolException(String message) {
		super(message);
	}
}
