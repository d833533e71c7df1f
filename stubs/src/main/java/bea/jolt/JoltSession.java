package bea.jolt;

/**
 * Stand-in for the Jolt client's bea.jolt.JoltSession: a session to the in-process services of
 * JoltServices. It opens only with an APPADDRESS of the form "//host:port" and serves calls until
 * endSession.
 */
public class JoltSession {
	private boolean open;

	public JoltSession(JoltSessionAttributes attributes, String user, String role,
			String userPassword, String appPassword) {
		Object address = attributes.values.get("APPADDRESS");
		if (!(address instanceof String) || !((String) address).matches("//[^/:]+:\\d{1,5}")) {
			throw new SessionException("Invalid APPADDRESS: " + address);
		}
		open = true;
	}

	public void endSession() {
		open = false;
	}

	void check() {
		if (!open) {
			throw new SessionException("Session ended");
		}
	}
}
