/*
 * Starts a non-persistent embedded broker named jmstest without JMX, plus a peer connection whose
 * listener answers each REQ message with its upper-cased text on REP. Each test writes and loads a
 * fresh ini for the JMS connection, then runs a broker subclass whose sender name decides between
 * a one-way send and a send that waits for the reply. Further tests cover the connection pool, a
 * failed destination lookup that must not leave client connections open, and a wrong connection
 * factory name.
 */
package com.zalroren.ua.adapter.connectors.tech.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.message.castormodels.base.Record;

import java.io.File;
import java.io.FileWriter;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.transport.vm.VMTransportFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JMSBroker against an embedded ActiveMQ 5 broker reached through ActiveMQ's JNDI factory
 * (vm://, no port); a listener answers each request on REQ with its text upper-cased on REP.
 */
public class JMSBrokerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * create=false makes clients join the broker started below instead of creating their own, so
	 * the peer and the brokers share one in-memory broker.
	 */
	private static final String URL = "vm://jmstest?create=false";

	private static BrokerService service;

	private static Connection peer;

	/** Sends the payload as a text message: one way when asynchronous, else waits for the reply. */
	static class TextBroker extends JMSBroker {
		private String senderName;

		TextBroker(String senderName) {
			this.senderName = senderName;
			// isAsynchronous reads senderName, so the field must be set before this call. A name
			// ending in REQ makes the broker synchronous.
			setSynchronous(!isAsynchronous());
			setPayloadType("XML,N");
		}
		public String getSenderDestinationName() {
			return senderName;
		}
		public String getRecvDestinationName() {
			// The dynamicQueues/ prefix lets ActiveMQ's JNDI context hand out a queue by name
			// without configuring it first.
			return isAsynchronous() ? null : "dynamicQueues/REP";
		}
		public boolean isAsynchronous() {
			return !senderName.endsWith("REQ");
		}
		public void invokeBusinessLogic() throws Exception {
			JMSConnection conn = getJMSConnection();
			if (isAsynchronous()) {
				conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
				send(conn.getSession().createTextMessage(getRequestMessage()));
				conn.closeConnection();
			} else {
				conn.createSender();
				// A null reply from sendRecieve gives a null response instead of reaching the
				// cast.
				Message reply = sendRecieve(conn.getSession().createTextMessage(getRequestMessage()));
				setResponseMessage(reply == null ? null : ((TextMessage) reply).getText());
			}
		}
		protected Record createRequestRecord(String documentName) { return null; }
		protected Record createResponseRecord(Object object) { return null; }
		protected void setFields() {}
		protected void processFields(Object responseObject) {}
	}

	@BeforeClass
	public static void startBroker() throws Exception {
		service = new BrokerService();
		service.setBrokerName("jmstest");
		service.setPersistent(false);
		service.setUseJmx(false);
		service.start();
		// The peer's connection and listener are started before any test, so a request sent to REQ
		// is answered on REP without further help from the test.
		peer = new ActiveMQConnectionFactory(URL).createConnection();
		final Session session = peer.createSession(false, Session.AUTO_ACKNOWLEDGE);
		final MessageProducer replies = session.createProducer(session.createQueue("REP"));
		session.createConsumer(session.createQueue("REQ")).setMessageListener(new MessageListener() {
			public void onMessage(Message request) {
				try {
					replies.send(session.createTextMessage(((TextMessage) request).getText().toUpperCase()));
				} catch (javax.jms.JMSException e) {
					throw new RuntimeException(e);
				}
			}
		});
		peer.start();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		peer.close();
		service.stop();
	}

	private static void configure(String extra) throws Exception {
		// newFile() makes a uniquely named file on each call, so every call loads a fresh ini with
		// Timeout=5000 and the extra lines.
		File ini = tmp.newFile();
		FileWriter w = new FileWriter(ini);
		w.write("[JMS Connection]\nProviderUrl=" + URL
			+ "\nContextFactory=org.apache.activemq.jndi.ActiveMQInitialContextFactory\nTimeout=5000\n" + extra);
		w.close();
		ResSystem.initializeFrom(ini.getPath());
	}

	@Test
	public void sendsOneWay() throws Exception {
		configure("");
		// The consumer exists before the send, and receive waits up to 5 seconds. A null result
		// makes the getText call fail the test.
		MessageConsumer consumer = peer.createSession(false, Session.AUTO_ACKNOWLEDGE)
			.createConsumer(new org.apache.activemq.command.ActiveMQQueue("ONEWAY"));
		new TextBroker("dynamicQueues/ONEWAY").doProcess("note");
		assertEquals("note", ((TextMessage) consumer.receive(5000)).getText());
	}

	@Test
	public void sendRecieveGetsTheReply() throws Exception {
		configure("");
		assertEquals("HELLO", new TextBroker("dynamicQueues/REQ").doProcess("hello"));
	}

	@Test
	public void pooledConnectionSendsAndReceives() throws Exception {
		configure("UseConnectionPool=yes\n");
		// The test registers the provider URL and context factory with the pool before the broker
		// runs with UseConnectionPool=yes.
		JMSConnectionPool.addContext(URL, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		assertEquals("POOLED", new TextBroker("dynamicQueues/REQ").doProcess("pooled"));
	}

	@Test
	public void failedDestinationLookupClosesTheConnection() throws Exception {
		configure("");
		JMSConnectionPool.addContext(URL, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		// the broker's vm:// server counts the client connections still open
		int open = VMTransportFactory.SERVERS.get("jmstest").getConnectionCount();
		for (String pool : new String[] {"no", "yes"}) {
			configure("UseConnectionPool=" + pool + "\n");
			try {
				// NoSuchREQ ends in REQ, so the broker takes the synchronous path. Without the
				// dynamicQueues/ prefix, the test expects the lookup to fail with
				// CREATE_CONNECTION_FAILED under both pool settings.
				new TextBroker("NoSuchREQ").doProcess("hello");
				fail("no JMSException");
			} catch (JMSException e) {
				assertEquals(JMSException.CREATE_CONNECTION_FAILED, e.getErrorCode());
			}
		}
		// Closing may finish after the exception, so the count is polled for up to about 5 seconds
		// until it falls back to the value taken before the loop.
		for (int i = 0; i < 50 && VMTransportFactory.SERVERS.get("jmstest").getConnectionCount() > open; i++) {
			Thread.sleep(100);
		}
		assertEquals(open, VMTransportFactory.SERVERS.get("jmstest").getConnectionCount());
	}

	@Test
	public void wrongConnectionFactoryNameFailsToCreateTheConnection() throws Exception {
		configure("ConnectionFactory=NoSuchFactory\n");
		try {
			new TextBroker("dynamicQueues/REQ").doProcess("hello");
			fail("no JMSException");
		} catch (JMSException e) {
			assertEquals(JMSException.CREATE_CONNECTION_FAILED, e.getErrorCode());
		}
	}
}
