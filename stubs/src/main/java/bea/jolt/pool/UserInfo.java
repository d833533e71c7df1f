package bea.jolt.pool;

/**
 * Stand-in for the Jolt client's bea.jolt.pool.UserInfo: the credentials and receive timeout the
 * sessions of a pool are opened with.
 */
public class UserInfo {
	String userName;

	String userPassword;

	String appPassword;

	String userRole;

	int recvTimeout = -1;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setAppPassword(String appPassword) {
		this.appPassword = appPassword;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public void setRecvTimeout(int recvTimeout) {
		this.recvTimeout = recvTimeout;
	}
}
