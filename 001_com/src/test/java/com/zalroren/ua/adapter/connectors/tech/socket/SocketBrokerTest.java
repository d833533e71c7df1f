/*
 * Gives each test a fresh ServerSocket on a free loopback port as the peer, plus a fresh ini
 * naming it. A broker subclass encodes an account padded to 6 characters and a name, sends them,
 * and decodes a 3-character code and the account from the reply. servePeer answers one request on
 * its own thread and records what it read in a queue the tests poll; other tests accept on the
 * server socket directly. The cases cover binary and character length headers, one-way sends, a
 * silent peer, and the error keys.
 */
package com.zalroren.ua.adapter.connectors.tech.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.message.castormodels.base.Record;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SocketBrokerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ServerSocket server;

	/** what the peer received: the header text (or length) and the body */
	private final BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);

	/**
	 * An adapter author's broker: sends an account (fixed width 6) and a name, reads back a
	 * return code of 3 and the account.
	 */
	static class AccountBroker extends SocketBroker {
		/**
		 * hasDelimiter returns this field. The expected bytes show it decides whether a NUL
		 * follows each written field, whatever WithDelimiter says in the ini.
		 */
		boolean delimited = true;

		AccountBroker() {
			setPayloadType("STRING");
		}

		public boolean hasDelimiter() {
			return delimited;
		}

		public void invokeBusinessLogic() throws Exception {
			setFields();
			if (isSynchronous()) {
				processFields(sendReceive());
			} else {
				send();
			}
		}

		protected void setFields() throws Exception {
			String[] request = getRequestMessage().split(",");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			writeStringWithDelimiter(out, request[0], 6);
			writeStringWithDelimiter(out, request[1]);
			setDataBytes(bytes.toByteArray());
		}

		protected void processFields(byte[] reply) throws Exception {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
			// A code other than 000 is expected to fail the call: the peer's 017 gives the key
			// APP-017 in failuresAreKeyed.
			checkResponseCodeForErrors(readStringWithDelimiter(in, 3));
			setResponseMessage(readStringWithDelimiter(in, 6));
		}

		protected Record createRequestRecord(String unmarshalled) {
			return null;
		}

		protected Record createResponseRecord(byte[] fArray) {
			return null;
		}
	}

	@Before
	public void startPeer() throws Exception {
		// Port 0 picks a free port. The backlog of 5 lets a client connect before accept is
		// called, which the one-way and timeout tests rely on.
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(5000);
	}

	@After
	public void stopPeer() throws Exception {
		server.close();
	}

	private void configure(String serverConnection) throws Exception {
		configure("127.0.0.1", serverConnection);
	}

	private void configure(String host, String serverConnection) throws Exception {
		File ini = folder.newFile();
		FileWriter writer = new FileWriter(ini);
		writer.write("[Server Connection]\nHostName=" + host + "\nPortNumber=" + server.getLocalPort()
			+ "\nWithDelimiter=yes\n" + serverConnection);
		writer.close();
		ResSystem.initializeFrom(ini.getPath());
	}

	/**
	 * Serves one request: reads a header of headerSize bytes (binary int, or text when
	 * characterHeader) and the body, and replies with code + the body's first field in upper case,
	 * under a header that counts itself.
	 */
	private void servePeer(final int headerSize, final boolean characterHeader, final String code,
			final int delimiterBytes) {
		new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					socket.setSoTimeout(5000);
					DataInputStream in = new DataInputStream(socket.getInputStream());
					byte[] header = new byte[headerSize];
					in.readFully(header);
					// A character header is parsed as trimmed text, so five spaces and 9 read as
					// 9; a binary header is read as a big-endian int.
					int length = characterHeader ? Integer.parseInt(new String(header).trim())
						: new DataInputStream(new ByteArrayInputStream(header)).readInt();
					byte[] body = new byte[length];
					in.readFully(body);
					received.put("[" + new String(header, "ISO-8859-1") + "]" + new String(body, "ISO-8859-1"));
					// The account field is 6 characters plus its NUL when delimiterBytes is 1; it
					// is echoed upper-cased.
					String account = new String(body, 0, 6 + delimiterBytes, "ISO-8859-1").toUpperCase();
					String reply = code + (delimiterBytes > 0 ? "\0" : "") + account;
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					if (characterHeader) {
						// The header counts itself. The reply of 000, a NUL, three spaces, AB1 and
						// a NUL is 11 characters, so the header value is 11 + 4 = 15. A character
						// header is right-aligned in headerSize columns.
						out.writeBytes(String.format("%" + headerSize + "d", reply.length() + headerSize));
					} else {
						out.writeInt(reply.length() + headerSize);
					}
					out.writeBytes(reply);
					out.flush();
					socket.close();
				} catch (Exception e) {
					received.offer("peer failed: " + e);
				}
			}
		}.start();
	}

	@Test
	public void sendReceiveWithBinaryHeaderAndDelimiters() throws Exception {
		configure("messageLengthSize=4\n");
		servePeer(4, false, "000", 1);
		AccountBroker broker = new AccountBroker();
		broker.setSynchronous(true);
		assertEquals("   AB1", broker.doProcess("ab1,ann"));
		// The body is 6 + 1 + 3 + 1 = 11 bytes, so the 4-byte binary header holds 11, written here
		// with the octal escape \13.
		assertEquals("[\0\0\0\13]   ab1\0ann\0", received.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void sendReceiveWithCharacterHeaderWithoutDelimiters() throws Exception {
		configure("messageLengthSize=6\nusesCharacterHeader=yes\n");
		servePeer(6, true, "000", 0);
		AccountBroker broker = new AccountBroker();
		broker.delimited = false;
		broker.setSynchronous(true);
		assertEquals("  ACC9", broker.doProcess("acc9,bob"));
		// Without delimiters the body is 6 + 3 = 9 bytes, right-aligned as 9 in the 6-character
		// header.
		assertEquals("[     9]  acc9bob", received.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void sendDeliversOneWay() throws Exception {
		configure("messageLengthSize=4\n");
		AccountBroker broker = new AccountBroker();
		// The broker is not synchronous, so doProcess returns null. The peer reads 15 bytes that
		// are the body alone, 6 + 1 + 7 + 1, with no length header before them.
		assertNull(broker.doProcess("x,one-way"));
		Socket socket = server.accept();
		socket.setSoTimeout(5000);
		byte[] bytes = new byte[15];
		new DataInputStream(socket.getInputStream()).readFully(bytes);
		// the sender closes its socket after the send
		assertEquals(-1, socket.getInputStream().read());
		socket.close();
		assertEquals("     x\0one-way\0", new String(bytes, "ISO-8859-1"));
	}

	@Test
	public void quickSendsOnOneConnectionEachArrive() throws Exception {
		configure("messageLengthSize=4\n");
		AsynchronousSocketConnection connection = new AsynchronousSocketConnection("127.0.0.1", server.getLocalPort());
		// The test expects each send to arrive on its own accepted socket, in order, with the
		// socket closed after its bytes.
		connection.send("first".getBytes("ISO-8859-1"));
		connection.send("second".getBytes("ISO-8859-1"));
		for (String expected : new String[] { "first", "second" }) {
			Socket socket = server.accept();
			socket.setSoTimeout(5000);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b; (b = socket.getInputStream().read()) != -1;)
				bytes.write(b);
			socket.close();
			assertEquals(expected, bytes.toString("ISO-8859-1"));
		}
	}

	@Test(timeout = 5000)
	public void silentPeerTimesOutAndIsClosed() throws Exception {
		// Timeout=500 under Adapter Environment limits the wait for a reply. The backlog takes the
		// connection even though nobody accepts, so the request is sent and then times out as
		// SOCK-110.
		configure("messageLengthSize=4\n[Adapter Environment]\nTimeout=500\n");
		AccountBroker broker = new AccountBroker();
		broker.setSynchronous(true);
		assertKey("SOCK-110", broker, "ab1,ann");
		Socket socket = server.accept();
		socket.setSoTimeout(2000);
		// The queued connection still holds the 15-byte request, a 4-byte header and the 11-byte
		// body. It then shows end of stream because the broker closed it.
		new DataInputStream(socket.getInputStream()).readFully(new byte[15]);
		assertEquals(-1, socket.getInputStream().read());
		socket.close();
	}

	@Test
	public void failuresAreKeyed() throws Exception {
		configure("messageLengthSize=4\n");
		AccountBroker broker = new AccountBroker();
		broker.setSynchronous(true);
		servePeer(4, false, "017", 1);
		assertKey("APP-017", broker, "ab1,ann");
		// Closing the server socket makes the next connect fail, keyed SOCK-100; a host under
		// .invalid does not resolve, keyed SOCK-101.
		server.close();
		assertKey("SOCK-100", broker, "ab1,ann");
		configure("no-such-host.invalid", "messageLengthSize=4\n");
		assertKey("SOCK-101", broker, "ab1,ann");
	}

	private void assertKey(String key, AccountBroker broker, String payload) throws Exception {
		try {
			broker.doProcess(payload);
			fail();
		} catch (TransactionProcessingException e) {
			assertEquals(key, e.getErrorStatus().getErrorID());
		}
	}
}
