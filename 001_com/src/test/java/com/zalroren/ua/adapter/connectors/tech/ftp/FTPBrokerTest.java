/*
 * Starts a fake FTP server on a free port with one account whose home holds /home/in/a.txt, writes
 * an adapter ini that points the FTP category at that server, and loads the ini into ResSystem
 * before any test runs. The broker subclass downloads the file named by the request through
 * getConnection, uploads the same bytes as copy.txt into the same folder and answers the text. The
 * copy is then read straight from the fake file system. The other test changes the shared
 * account's password to force a login failure and restores it afterwards.
 */
package com.zalroren.ua.adapter.connectors.tech.ftp;

import static org.junit.Assert.*;

import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.message.castormodels.base.Record;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class FTPBrokerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static FakeFtpServer server;
	private static UserAccount account;
	private static FileSystem files;

	/** Gets the file named by the payload from the remote folder and puts a copy back as copy.txt. */
	static class CopyBroker extends FTPBroker {
		protected String getRemoteFileDir() {
			return "/home/in";
		}

		protected String getLocalFilePath() {
			return null;
		}

		/**
		 * The download stream is closed before fput starts the upload, so one transfer ends before
		 * the next begins on the same connection. quit ends the session before the text is set as
		 * the response.
		 */
		public void invokeBusinessLogic() throws Exception {
			FTPConnection conn = getConnection();
			DataInputStream in = conn.fget(getRequestMessage());
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;)
				data.write(b);
			conn.closeInputStream();
			DataOutputStream out = conn.fput("copy.txt");
			out.write(data.toByteArray());
			conn.closeOutputStream();
			conn.quit();
			setResponseMessage(data.toString("UTF-8"));
		}

		protected Record createRequestRecord(String unmarshalled) {
			return null;
		}

		protected Record createResponseRecord(byte[] fArray) {
			return null;
		}

		protected void setFields() {
		}

		protected void processFields(byte[] serialized) {
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = new FakeFtpServer();
		// Port 0 lets the server pick a free port; getServerControlPort reads it back once the
		// server has started, and it is written into the ini.
		server.setServerControlPort(0);
		account = new UserAccount("user", "secret", "/home");
		server.addUserAccount(account);
		files = new UnixFakeFileSystem();
		files.add(new DirectoryEntry("/home/in"));
		files.add(new FileEntry("/home/in/a.txt", "hello ftp"));
		server.setFileSystem(files);
		server.start();

		File ini = tmp.newFile("uadapter.ini");
		FileWriter w = new FileWriter(ini);
		// Password is "secret", DES with the default key 1111111111111111
		w.write("[Adapter Environment]\nCategory=FTP\n[Server Connection]\nHostName=127.0.0.1\nPortNumber="
				+ server.getServerControlPort() + "\nUser=user\nPassword=f0895ea155af9258\n");
		w.close();
		ResSystem.initializeFrom(ini.getPath());
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void getsAndPutsAFileInTheRemoteFolder() throws Exception {
		CopyBroker broker = new CopyBroker();
		broker.setPayloadType("TEXT");
		broker.setSynchronous(true);
		assertEquals("hello ftp", broker.doProcess("a.txt"));
		InputStream copy = ((FileEntry) files.getEntry("/home/in/copy.txt")).createInputStream();
		// The 9-byte copy fits in the 64-byte buffer, so a single read returns all of it.
		byte[] buf = new byte[64];
		assertEquals("hello ftp", new String(buf, 0, copy.read(buf), "UTF-8"));
	}

	@Test
	public void wrongPasswordGivesLoginError() throws Exception {
		// The account object is shared with the running server, so the new password applies to the
		// next login. The finally block puts the old one back so the other test can still log in,
		// whatever order JUnit runs them in.
		account.setPassword("other");
		try {
			new CopyBroker().getConnection();
			fail();
		} catch (FtpException e) {
			assertEquals(FtpException.LOGIN_FTP_SERVER_ERROR, e.getErrorCode());
		} finally {
			account.setPassword("secret");
		}
	}
}
