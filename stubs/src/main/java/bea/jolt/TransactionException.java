package bea.jolt;

/**
 * Stand-in for the Jolt client's bea.jolt.TransactionException (unchecked): a transaction cannot be used: ended or timed out.
 */
public class TransactionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TransactionException(String message) {
		super(message);
	}
}
