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
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * POPReadConnector with its POPConnection against a GreenMail POP3 server on 127.0.0.1 whose
 * mailbox holds two messages.
 */
public class POPReadConnectorTest {

	private static GreenMail server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new GreenMail(new ServerSetup(0, "127.0.0.1", "pop3").dynamicPort());
		server.start();
		GreenMailUser user = server.setUser("bob@localhost", "bob", "pw");
		for (int i = 1; i <= 2; i++) {
			MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
			message.setFrom("alice@localhost");
			message.setSubject("report " + i);
			message.setText("body " + i);
			user.deliver(message);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static POPReadConnector connect(String password) {
		Properties props = new Properties();
		props.setProperty("mail.pop3.host", "127.0.0.1");
		props.setProperty("mail.pop3.port", String.valueOf(server.getPop3().getPort()));
		props.setProperty("mail.pop3.user", "bob");
		props.setProperty("mail.pop3.password", password);
		POPReadConnector reader = new POPReadConnector(props);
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
	public void wrongPasswordIsLoggedAndGivesNoMail() {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			assertNull(connect("wrong").getUnreadMail());
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString(), log.toString().contains("AuthenticationFailedException"));
	}
}
