package bea.jolt.pool;

import bea.jolt.JoltServices;
import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;
import bea.jolt.JoltTransaction;
import bea.jolt.SessionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Jolt client's bea.jolt.pool.SessionPool: up to max sessions, each opened at
 * the first primary or secondary address that takes it, over which services are called.
 */
public class SessionPool {
	/** Tuxedo's error number for a failed service. */
	static final int TPESVCFAIL = 11;

	private final List<String> addresses = new ArrayList<String>();

	private final int max;

	private final UserInfo user;

	private final List<JoltSession> sessions = new ArrayList<JoltSession>();

	SessionPool(String[] primary, String[] secondary, int max, UserInfo user) {
		addresses.addAll(Arrays.asList(primary));
		addresses.addAll(Arrays.asList(secondary));
		this.max = max;
		this.user = user;
	}

	/** Opens sessions until there are n (max at most) or no address takes one; returns the count. */
	synchronized int open(int n) {
		while (sessions.size() < Math.min(n, max)) {
			JoltSession session = null;
			for (String address : addresses) {
				JoltSessionAttributes attributes = new JoltSessionAttributes();
				attributes.setString("APPADDRESS", address);
				if (user.recvTimeout != -1) {
					attributes.setInt("RECVTIMEOUT", user.recvTimeout);
				}
				try {
					session = new JoltSession(attributes, user.userName, user.userRole,
							user.userPassword, user.appPassword);
					break;
				} catch (SessionException e) {
					// try the next address
				}
			}
			if (session == null) {
				break;
			}
			sessions.add(session);
		}
		return sessions.size();
	}

	private synchronized JoltSession session() {
		if (open(1) == 0) {
			throw new SessionPoolException("No session can be opened at " + addresses);
		}
		return sessions.get(0);
	}

	public Transaction startTransaction(int timeout) {
		return new Transaction(new JoltTransaction(timeout, session()));
	}

	/**
	 * Hands the request fields to the service registered in JoltServices. A failed service gives
	 * a Result with errno TPESVCFAIL and its message; an unknown one throws ServiceException.
	 */
	public Result call(String service, DataSet request, Transaction trans) {
		Result result = new Result();
		try {
			result.fields = JoltServices.call(service, request.fields, session(),
					trans == null ? null : trans.transaction);
		} catch (bea.jolt.TransactionException e) {
			throw new TransactionException(e.getMessage());
		} catch (bea.jolt.ServiceException e) {
			throw new ServiceException(e.getMessage());
		} catch (bea.jolt.ApplicationException e) {
			result.errno = TPESVCFAIL;
			result.errmsg = e.getMessage();
		}
		return result;
	}
}
