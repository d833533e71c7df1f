package bea.jolt;

/**
 * Stand-in for the Jolt client's bea.jolt.JoltTransaction: begun on an open session, it ends once,
 * by commit or rollback; past its timeout (seconds, 0 = none) it can only be rolled back.
 */
public class JoltTransaction {
	private final long deadline;

	private String ended;

	public JoltTransaction(int timeout, JoltSession session) {
		session.check();
		deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : Long.MAX_VALUE;
	}

	public void commit() {
		check();
		ended = "committed";
	}

	public void rollback() {
		if (ended != null) {
			throw new TransactionException("Transaction already " + ended);
		}
		ended = "rolled back";
	}

	void check() {
		if (ended != null) {
			throw new TransactionException("Transaction already " + ended);
		}
		if (System.currentTimeMillis() > deadline) {
			throw new TransactionException("Transaction timed out (TPETIME)");
		}
	}
}
