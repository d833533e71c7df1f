package teadapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TongEasy client API (teadapter.tongeasy, a JNI library in the product): each
 * request is served in-process by the handler registered in TERegistry for its receiving
 * container (Rcv) and transaction code (OptCode). Results follow the client's rule: 0 or more
 * is success, a negative value is the error code.
 */
public class tongeasy {
	/** Transaction and conversation numbers, shared like the server's. */
	private static final AtomicInteger numbers = new AtomicInteger();

	/** Open conversations: the replies waiting for TECvsRcv. */
	private static final Map<Integer, LinkedList<byte[]>> conversations = new HashMap<Integer, LinkedList<byte[]>>();

	private boolean loggedIn = false;

	private int tid = -1;

	public int TEAppLogin(int appId, int flag) {
		loggedIn = true;
		return 0;
	}

	public int TEAppLogout() {
		if (!loggedIn) {
			return -1;
		}
		loggedIn = false;
		tid = -1;
		return 0;
	}

	/** -2 without login, -1 when a transaction is already open, else the new transaction id. */
	public int TETxStart() {
		if (!loggedIn) {
			return -2;
		}
		if (tid >= 0) {
			return -1;
		}
		tid = numbers.incrementAndGet();
		return tid;
	}

	public int TETxEnd(TEPKTINFO info, int flag) {
		if (tid < 0 || info.TID != tid) {
			return -1;
		}
		tid = -1;
		return 0;
	}

	public int TESetCommRcvFlag(int flag) {
		return 0;
	}

	/** Request and reply in the open transaction; the reply goes into the same handle. */
	public int TECallSvr(TEPKTINFO info, DataHandle data) {
		if (tid < 0 || info.TID != tid) {
			return -2;
		}
		return serve(info, -1, data);
	}

	/** One-way send in the open transaction: the handler gets the request, its reply is dropped. */
	public int TETxASnd(TEPKTINFO info, DataHandle data, int timeout) {
		if (tid < 0 || info.TID != tid) {
			return -2;
		}
		int ret = serve(info, -1, data);
		data.recvData = null;
		return ret < 0 ? ret : 0;
	}

	/** Returns the new conversation number, or -2 without login. */
	public int TECvsBegin(TEPKTINFO info, int flag, int timeout) {
		if (!loggedIn) {
			return -2;
		}
		int cno = numbers.incrementAndGet();
		synchronized (conversations) {
			conversations.put(cno, new LinkedList<byte[]>());
		}
		return cno;
	}

	/** The handler answers at once; its reply waits for TECvsRcv. -5 when cno is not open. */
	public int TECvsSend(int cno, TEPKTINFO info, DataHandle data, int flag, int timeout) {
		LinkedList<byte[]> replies = conversation(cno);
		if (replies == null) {
			return -5;
		}
		int ret = serve(info, cno, data);
		if (ret >= 0) {
			synchronized (conversations) {
				replies.add(data.recvData);
			}
			data.recvData = null;
		}
		return ret < 0 ? ret : 0;
	}

	/** -98 when cno is not open, -3 when no reply is waiting. */
	public int TECvsRcv(int cno, TEPKTINFO info, DataHandle data, int flag, int timeout) {
		LinkedList<byte[]> replies = conversation(cno);
		if (replies == null) {
			return -98;
		}
		synchronized (conversations) {
			if (replies.isEmpty()) {
				return -3;
			}
			data.recvData = replies.removeFirst();
		}
		return data.recvData.length;
	}

	public int TECvsEnd(TEPKTINFO info, int cno, int timeout) {
		synchronized (conversations) {
			return conversations.remove(cno) == null ? -5 : 0;
		}
	}

	private LinkedList<byte[]> conversation(int cno) {
		synchronized (conversations) {
			return conversations.get(cno);
		}
	}

	/**
	 * Runs the handler for info.Rcv and info.OptCode on the handle's request and puts its reply
	 * into the handle: -6 when none is registered, -3 when it fails, else the reply length.
	 */
	private int serve(TEPKTINFO info, int cno, DataHandle data) {
		TERegistry.Handler handler = TERegistry.lookup(info.Rcv, info.OptCode);
		if (handler == null) {
			return -6;
		}
		byte[] reply;
		try {
			reply = handler.serve(info, cno, data.sendData, data.sendFiles);
		} catch (Exception e) {
			return -3;
		}
		data.recvData = reply == null ? new byte[0] : reply;
		return data.recvData.length;
	}
}
