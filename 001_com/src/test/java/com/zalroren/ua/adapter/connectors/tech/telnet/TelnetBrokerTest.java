/*
 * Runs a TelnetBroker subclass against an in-process telnet peer on a loopback socket and checks
 * its replies and error IDs. start binds a ServerSocket to a free port and serves accepted
 * connections one after another on a daemon thread. It then writes an ini pointing the broker at
 * that port and loads it with ResSystem.initializeFrom. The peer checks each login against the
 * shared volatile accepted password; one test changes it to force a rejected login and restores it
 * in finally.
 */
package com.zalroren.ua.adapter.connectors.tech.telnet;

import static org.junit.Assert.*;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TelnetBrokerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by start, the accept thread and stop. Closing it in stop makes accept throw, and the
	 * thread then returns because isClosed is true.
	 */
	private static ServerSocket listener;

	/** Password the peer accepts. */
	private static volatile String accepted = "secret";

	/** Runs the request as a shell command through execute with the DefaultFilter. */
	static class ShellBroker extends TelnetBroker {
		/**
		 * The response set here is what doProcess returns. executeAndBatchExecute expects it to
		 * keep the trailing prompt, as in "out:ls\r\n$ ".
		 */
		public void invokeBusinessLogic() {
			setResponseMessage(execute(getRequestMessage(), new DefaultFilter(), null));
		}

		protected void setFields() {
		}

		protected void processFields(byte[] serialized) {
		}
	}

	/**
	 * A telnet peer: login and password prompts, then each command's output in colour (the command's bytes as
	 * received) and the "$ " prompt; "exit" closes the connection without a prompt.
	 */
	static void serve(Socket s) throws IOException {
		// Both the login line and the password line are read before either is checked, so a wrong
		// user still gets the password prompt.
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		out.write("login: ".getBytes());
		String user = readLine(in);
		out.write("Password: ".getBytes());
		// On a rejected login the peer sends the error text and a fresh login prompt, then
		// returns; the accept loop's finally then closes the socket.
		if (!"user".equals(user) || !accepted.equals(readLine(in))) {
			out.write("Login incorrect\r\nlogin: ".getBytes());
			return;
		}
		out.write("Welcome\r\n$ ".getBytes());
		for (String cmd; (cmd = readLine(in)) != null && !"exit".equals(cmd);)
			out.write(("\033[1;32mout:" + cmd + "\033[0m\r\n$ ").getBytes("ISO-8859-1"));
	}

	/** Reads a line, skipping CR, NUL and IAC command sequences. */
	static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Returns null only when the stream ends before a newline; any partial line read so far is
		// dropped.
		for (int b; (b = in.read()) != '\n';) {
			if (b == -1)
				return null;
			// 255 is the telnet IAC byte; the two bytes after it are discarded as the command and
			// its option.
			if (b == 255) {
				in.read();
				in.read();
			} else if (b != '\r' && b != 0)
				sb.append((char) b);
		}
		return sb.toString();
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, with a backlog of 5, bound to loopback only;
		// the chosen port is written into the ini below.
		listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread() {
			public void run() {
				// An IOException from accept or serve is swallowed unless the listener has been
				// closed, so one failed session does not stop the peer.
				while (true) {
					try {
						Socket s = listener.accept();
						try {
							serve(s);
						} finally {
							s.close();
						}
					} catch (IOException e) {
						if (listener.isClosed())
							return;
					}
				}
			}
		};
		// A daemon thread so the JVM can exit while the loop is still blocked in accept.
		t.setDaemon(true);
		t.start();

		// The ini must carry the port just bound before ResSystem loads it; Encoding=GBK is what
		// the Chinese command assertion depends on.
		File ini = tmp.newFile("uadapter.ini");
		FileWriter w = new FileWriter(ini);
		// prompts "$ ", "login: ", "Password: ", "Login incorrect" in Base64; Password "secret" DES-encrypted
		w.write("[Server Connection]\nHostName=127.0.0.1\nPortNumber=" + listener.getLocalPort()
				+ "\nTimeout=5\nEncoding=GBK\nPrompt=JCA=\nLoginPrompt=bG9naW46IA==\nPasswordPrompt=UGFzc3dvcmQ6IA==\n"
				+ "LoginErrorPrompt=TG9naW4gaW5jb3JyZWN0\nUser=user\nPassword=f0895ea155af9258\n");
		w.close();
		ResSystem.initializeFrom(ini.getPath());
	}

	@AfterClass
	public static void stop() throws IOException {
		listener.close();
	}

	@Test
	public void executeAndBatchExecute() throws Exception {
		ShellBroker broker = new ShellBroker();
		broker.setPayloadType("TEXT");
		broker.setSynchronous(true);
		assertEquals("out:ls\r\n$ ", broker.doProcess("ls"));
		// GBK: two bytes a character both ways
		assertEquals("out:echo \u4e2d\u6587\r\n$ ", broker.doProcess("echo \u4e2d\u6587"));

		// One reply per command, in the order given, each ending with the prompt.
		String[] replies = broker.batchExecute(new String[] { "pwd", "date" }, new DefaultFilter(), null);
		assertEquals("out:pwd\r\n$ ", replies[0]);
		assertEquals("out:date\r\n$ ", replies[1]);
	}

	@Test(timeout = 3000)
	public void serverClosingBeforeThePromptFailsAtOnce() throws Exception {
		try {
			// On "exit" the peer closes without a prompt. The 3000 ms test timeout is below the
			// configured Timeout of 5 seconds, so the broker must fail on the closed stream rather
			// than wait for its timeout.
			new ShellBroker().execute("exit", new DefaultFilter(), null);
			fail();
		} catch (TransactionProcessingException e) {
			assertEquals("TELNET-102", e.getErrorStatus().getErrorID());
		}
	}

	@Test
	public void loginErrorPromptAndMissingFilter() throws Exception {
		// The peer now rejects "secret", so it answers with the login error text and TELNET-104 is
		// expected. finally restores the password so later tests can log in.
		accepted = "other";
		try {
			new ShellBroker().execute("ls", new DefaultFilter(), null);
			fail();
		} catch (TransactionProcessingException e) {
			assertEquals("TELNET-104", e.getErrorStatus().getErrorID());
		} finally {
			accepted = "secret";
		}
		try {
			// A null filter is rejected with TELNET-105.
			new ShellBroker().execute("ls", null, null);
			fail();
		} catch (TransactionProcessingException e) {
			assertEquals("TELNET-105", e.getErrorStatus().getErrorID());
		}
	}
}
