package teadapter;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part, not in the TongEasy client API: the in-process registry of the services that
 * answer the TongEasy calls. A run or test registers a handler per receiving container and
 * transaction code, and names the folder attached files are read from.
 */
public final class TERegistry {

	/** A service: computes the reply to one request (ignored on a one-way send); throwing fails the call. */
	public interface Handler {
		/** conversation is the conversation number, or -1 outside a conversation. */
		byte[] serve(TEPKTINFO info, int conversation, byte[] data, File[] files) throws Exception;
	}

	private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

	private static volatile File filesDir = new File(".");

	private TERegistry() {
	}

	public static void register(String container, String transCode, Handler handler) {
		handlers.put(container + "/" + transCode, handler);
	}

	public static void setFilesDir(File dir) {
		filesDir = dir;
	}

	static File getFilesDir() {
		return filesDir;
	}

	static Handler lookup(String container, String transCode) {
		return handlers.get(container + "/" + transCode);
	}
}
