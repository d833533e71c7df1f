package bea.jolt.pool;

/**
 * Stand-in for the Jolt client's bea.jolt.pool.ApplicationException (unchecked): the service itself failed.
 */
public class ApplicationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}
}
