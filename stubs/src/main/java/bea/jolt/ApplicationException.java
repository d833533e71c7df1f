package bea.jolt;

/**
 * Stand-in for the Jolt client's bea.jolt.ApplicationException (unchecked): the service itself failed (TPESVCFAIL).
 */
public class ApplicationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}
}
