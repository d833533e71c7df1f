/*
 * Starts GreenMail with POP3 and IMAP on free loopback ports and fills two mailboxes before any
 * test. A helper opens POPReadConnector after setting the mail.<protocol> host, port, user and
 * password properties and an optional folder. The tests read unread mail, delete over POP3, and
 * move to another folder over IMAP without marking read. They also check that a failed login gives
 * null or 0 and leaves AuthenticationFailedException in the error log.
 */
package com.zalroren.ua.adapter.connectors.tech.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * POPReadConnector with its POPConnection against a GreenMail POP3 and IMAP server on 127.0.0.1:
 * bob's mailbox holds two messages, carol's three (the first one multipart).
 */
public class POPReadConnectorTest {

	private static GreenMail server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 with dynamicPort lets each server bind a free port, which the helper reads back
		// from getPop3 and getImap.
		server = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", "pop3").dynamicPort(),
				new ServerSetup(0, "127.0.0.1", "imap").dynamicPort()});
		server.start();
		GreenMailUser user = server.setUser("bob@localhost", "bob", "pw");
		for (int i = 1; i <= 2; i++) {
			MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
			message.setFrom("alice@localhost");
			message.setSubject("report " + i);
			message.setText("body " + i);
			user.deliver(message);
		}
		GreenMailUser carol = server.setUser("carol@localhost", "carol", "pw");
		for (int i = 1; i <= 3; i++) {
			MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
			message.setSubject("order " + i);
			// The first message is multipart; the test below only checks that it comes back as a
			// String.
			if (i == 1) {
				MimeBodyPart part = new MimeBodyPart();
				part.setText("order 1");
				message.setContent(new MimeMultipart(part));
			} else
				message.setText("order " + i);
			carol.deliver(message);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static POPReadConnector connect(String password) {
		return connect("pop3", "bob", password, null);
	}

	private static POPReadConnector connect(String protocol, String user, String password, String folder) {
		Properties props = new Properties();
		props.setProperty("mail.store.protocol", protocol);
		props.setProperty("mail." + protocol + ".host", "127.0.0.1");
		int port = protocol.equals("pop3") ? server.getPop3().getPort() : server.getImap().getPort();
		props.setProperty("mail." + protocol + ".port", String.valueOf(port));
		props.setProperty("mail." + protocol + ".user", user);
		props.setProperty("mail." + protocol + ".password", password);
		POPReadConnector reader = new POPReadConnector(props);
		if (folder != null)
			reader.setFolder(folder);
		reader.connect();
		return reader;
	}

	@Test
	public void readsTheUnreadMail() throws Exception {
		POPReadConnector reader = connect("pw");
		assertEquals(2, reader.getUnreadMailCount());
		List mail = reader.getUnreadMail();
		assertEquals(2, mail.size());
		assertEquals("report 1", ((Message) mail.get(0)).getSubject());
		assertEquals("report 2", ((Message) mail.get(1)).getSubject());
		reader.disconnect();
	}

	@Test
	public void readSettingsDeleteMoveAndGiveTheBodyAsString() throws Exception {
		POPReadConnector pop = connect("pop3", "carol", "pw", null);
		// With deleteWhenRead set, the two messages read over POP3 are removed once the connection
		// is closed, so a new connection counts only the third.
		pop.setDeleteWhenRead(true);
		pop.setMsgBodyAsString(true);
		assertTrue(pop.readNextMessage() instanceof String);
		assertEquals("order 2", ((String) pop.readNextMessage()).trim());
		pop.disconnect();
		assertEquals(1, connect("pop3", "carol", "pw", null).getUnreadMailCount());

		POPReadConnector imap = connect("imap", "carol", "pw", null);
		// The IMAP reader sees the one message left. It is moved to Done, which is created if
		// missing, and left unread, so the inbox then counts 0 and Done counts 1.
		imap.setMoveToFolder("Done");
		imap.setCreateFolder(true);
		imap.setMarkRead(false);
		assertEquals("order 3", ((String) imap.readNextMessage()).trim());
		// With no unread message left, readNextMessage gives null.
		assertNull(imap.readNextMessage());
		imap.disconnect();
		assertEquals(0, connect("imap", "carol", "pw", null).getUnreadMailCount());
		assertEquals(1, connect("imap", "carol", "pw", "Done").getUnreadMailCount());
	}

	@Test
	public void wrongPasswordIsLoggedAndGivesNoMail() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.err is replaced by a buffer so the login failures can be checked in what was
		// logged; it is restored in finally.
		System.setErr(new PrintStream(log, true));
		try {
			assertNull(connect("wrong").getUnreadMail());
			assertEquals(0, connect("wrong").getUnreadMailCount());
			assertNull(connect("wrong").readNextMessage());

			// the same reader again, after the password was changed on the server
			GreenMailUser dave = server.setUser("dave@localhost", "dave", "pw");
			POPReadConnector reader = connect("pop3", "dave", "pw", null);
			assertEquals(0, reader.getUnreadMailCount());
			reader.disconnect();
			dave.setPassword("changed");
			// connect runs again on a reader that worked before, now with a stale password. Its
			// reads then give null, like a reader that never logged in.
			reader.connect();
			assertNull(reader.getUnreadMail());
			assertNull(reader.readNextMessage());
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString(), log.toString().contains("AuthenticationFailedException"));
	}
}
