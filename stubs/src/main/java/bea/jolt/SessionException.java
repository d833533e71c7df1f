package bea.jolt;

/**
 * Stand-in for the Jolt client's bea.jolt.SessionException (unchecked): a session cannot be opened or is ended.
 */
public class SessionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SessionException(String message) {
		super(message);
	}
}
