package bea.jolt;

/**
 * Stand-in for the Jolt client's bea.jolt.ServiceException (unchecked): a service cannot be called: no such service (TPENOENT).
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
