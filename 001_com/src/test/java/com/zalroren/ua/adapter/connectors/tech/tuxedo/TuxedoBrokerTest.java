/*
 * Exercises TuxedoBroker on direct and pooled sessions, plus TuxedoJoltConnector and the two
 * session connector classes, against services registered in JoltServices. configure writes a fresh
 * ini on each call and reloads it with ResSystem.initializeFrom. Because only UsePool changes
 * between configurations, each test configures before building brokers and can switch between
 * direct and pooled within one test. SumBroker fills NAME, A and B from a comma-separated request
 * and formats the reply from GREETING, SUM and a field no service sets. Failures reach callers as
 * TransactionProcessingException whose status text starts with a TUXEDO code.
 */
package com.zalroren.ua.adapter.connectors.tech.tuxedo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltServices;
import bea.jolt.JoltSession;
import bea.jolt.Message;
import bea.jolt.SessionException;
import bea.jolt.pool.DataSet;
import bea.jolt.pool.Result;
import bea.jolt.pool.SessionPoolManager;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.message.castormodels.base.Record;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TuxedoBroker and the session connectors over the bea.jolt stand-in: service SUM, registered in
 * JoltServices, greets NAME and adds A and B; FAILING always fails.
 */
public class TuxedoBrokerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** Sends "name,a,b" to the service; the response is "GREETING/SUM/ABSENT" (ABSENT defaults to -1). */
	static class SumBroker extends TuxedoBroker {
		private final String service;
		/**
		 * Returned by isUseTransaction; the direct and pooled tests run the same call with and
		 * without it.
		 */
		private final boolean transaction;

		SumBroker(String service, boolean transaction) {
			this.service = service;
			this.transaction = transaction;
			setPayloadType("TEXT");
			setSynchronous(true);
		}
		protected DataSetHandler getDataSetHandler() { return new DataSetHandler(this); }
		protected MessageHandler getMessageHandler() { return new MessageHandler(this); }
		/**
		 * For "ua,2,3" this sets NAME=ua, A=2 and B=3. A request with fewer than three parts, or a
		 * non-numeric A or B, throws here before any service is called.
		 */
		protected void processInputMessage(DataHandler h) {
			String[] p = getRequestMessage().split(",");
			h.setString("NAME", p[0]);
			h.setInt("A", Integer.parseInt(p[1]));
			h.setInt("B", Integer.parseInt(p[2]));
		}
		protected Object processOutputMessage(DataHandler h) {
			// With the SUM reply GREETING "hello ua" and SUM 5, this gives "hello ua/5/-1". The -1
			// shows that getIntDef yields the default for a field the reply lacks.
			return h.getStringDef("GREETING", null) + "/" + h.getIntDef("SUM", 0) + "/" + h.getIntDef("ABSENT", -1);
		}
		protected String getServiceName() { return service; }
		protected boolean isUseTransaction() { return transaction; }
		/**
		 * The cast holds because processOutputMessage builds a String, and doProcess returns that
		 * string in the tests.
		 */
		public void invokeBusinessLogic() { setResponseMessage((String) call()); }
		protected Record createRequestRecord(String documentName) { return null; }
		protected Record createResponseRecord(Object object) { return null; }
		protected void setFields() {}
		protected void processFields(Object responseObject) {}
	}

	@BeforeClass
	public static void registerServices() {
		JoltServices.register("SUM", new JoltServices.Service() {
			public Map<String, List<Object>> call(Map<String, List<Object>> in) {
				Map<String, List<Object>> out = new HashMap<String, List<Object>>();
				// NAME falls back to "?", which is why a call on a service message with no fields
				// set greets "hello ?".
				JoltServices.set(out, "GREETING", 0, "hello " + JoltServices.get(in, "NAME", 0, "?"));
				// A and B fall back to 0 and are added as Integers: 2 and 3 give 5, 20 and 22 give
				// 42.
				JoltServices.set(out, "SUM", 0, (Integer) JoltServices.get(in, "A", 0, 0) + (Integer) JoltServices.get(in, "B", 0, 0));
				return out;
			}
		});
		JoltServices.register("FAILING", new JoltServices.Service() {
			public Map<String, List<Object>> call(Map<String, List<Object>> in) throws Exception {
				// The exception message carries NAME, so the test can find "no stock for ua" in
				// the TUXEDO-105 status text.
				throw new Exception("no stock for " + JoltServices.get(in, "NAME", 0, "?"));
			}
		});
	}

	private static void configure(String usePool) throws Exception {
		// newFile() with no name creates a uniquely named file, so one test can call configure
		// more than once.
		File ini = tmp.newFile();
		FileWriter w = new FileWriter(ini);
		w.write("[MyTuxedo]\nUsePool=" + usePool + "\nUserName=ua\nUserRole=clerk\nUserPassword=f0895ea155af9258\n"
				+ "AppPassword=f0895ea155af9258\nAppAddress=//127.0.0.1:7001\nMinConn=1\nMaxConn=2\nTransactionTimeout=30\n");
		w.close();
		ResSystem.initializeFrom(ini.getPath());
	}

	/** The error status ("key: message") the broker's call of service gives. */
	private static String error(String service) throws Exception {
		// Always calls with a transaction and the request "ua,2,3", and returns the status text,
		// for example "TUXEDO-102: ...".
		try {
			new SumBroker(service, true).doProcess("ua,2,3");
		} catch (TransactionProcessingException e) {
			return e.getErrorStatus().toString();
		}
		fail("no error from " + service);
		// Never reached when fail throws, but the compiler requires a return after fail, whose
		// return type is void.
		return null;
	}

	@Test
	public void directCallWithAndWithoutTransaction() throws Exception {
		configure("no");
		// The direct path with and without a transaction: 2+3=5 and 4+5=9.
		assertEquals("hello ua/5/-1", new SumBroker("SUM", false).doProcess("ua,2,3"));
		assertEquals("hello ub/9/-1", new SumBroker("SUM", true).doProcess("ub,4,5"));
	}

	@Test
	public void pooledCallWithAndWithoutTransaction() throws Exception {
		configure("yes");
		assertEquals("hello ua/5/-1", new SumBroker("SUM", false).doProcess("ua,2,3"));
		// Captured after the first pooled call. assertSame after the transactional call shows that
		// it kept the same static pool manager.
		SessionPoolManager manager = SessionPoolManager.poolmgr;
		assertEquals("hello ub/9/-1", new SumBroker("SUM", true).doProcess("ub,4,5"));
		assertSame("calls share one pool manager", manager, SessionPoolManager.poolmgr);
	}

	@Test
	public void unknownServiceAndFailedPooledCall() throws Exception {
		configure("no");
		// An unknown service gives TUXEDO-102 on the direct path ("no") and on the pooled path
		// ("Y").
		assertTrue(error("NONE").startsWith("TUXEDO-102: "));
		configure("Y");
		assertTrue(error("NONE").startsWith("TUXEDO-102: "));
		String failed = error("FAILING");
		assertTrue(failed, failed.startsWith("TUXEDO-105: ") && failed.contains("no stock for ua"));
	}

	@Test
	public void sessionConnectorsBeginCallCommitAndRollBack() throws Exception {
		configure("no");
		TuxedoJoltSessionConnector direct = new TuxedoJoltSessionConnector();
		// The session must be begun before a transaction is begun and before any service is
		// fetched or called.
		direct.beginSession();
		direct.beginTransaction();
		Message service = direct.getService("SUM");
		service.setString("NAME", "ua");
		service.setInt("A", 1);
		service.setInt("B", 2);
		// 1+2=3 inside the open transaction.
		assertEquals(3, direct.call(service).getIntDef("SUM", 0));
		direct.commit();
		// after commit or rollback, calls run outside the finished transaction
		assertEquals("hello ?", direct.call(direct.getService("SUM")).getStringDef("GREETING", null));
		direct.beginTransaction();
		direct.call(direct.getService("SUM"));
		direct.rollback();
		assertEquals("hello ?", direct.call(direct.getService("SUM")).getStringDef("GREETING", null));
		direct.endSession();

		TuxedoJoltPooledSessionConnector pooled = new TuxedoJoltPooledSessionConnector();
		pooled.beginSession();
		pooled.beginTransaction();
		// NAME is left unset here; only SUM is checked, 20+22=42.
		DataSet in = new DataSet();
		in.setValue("A", 20);
		in.setValue("B", 22);
		Result out = pooled.call("SUM", in);
		assertEquals(42, out.getValue("SUM", null));
		pooled.commit();
		// The same DataSet is reused for each call after commit and rollback.
		assertEquals(42, pooled.call("SUM", in).getValue("SUM", null));
		pooled.beginTransaction();
		pooled.call("SUM", in);
		pooled.rollback();
		assertEquals(42, pooled.call("SUM", in).getValue("SUM", null));
	}

	@Test
	public void failedDirectCallEndsItsSession() throws Exception {
		configure("no");
		// A one-element array lets the anonymous subclass hand back the session it opened, since a
		// captured local variable cannot be reassigned.
		final JoltSession[] opened = new JoltSession[1];
		TuxedoJoltConnector connector = new TuxedoJoltConnector() {
			public JoltSession beginJoltSession() throws TuxedoJoltException {
				return opened[0] = super.beginJoltSession();
			}
		};
		// invokeService is called directly on this connector, outside the broker's call, so only
		// the connector's handling of a failure is tested.
		connector.setServiceName("FAILING");
		SumBroker broker = new SumBroker("FAILING", false);
		broker.setRequestMessage("ua,2,3");
		try {
			connector.invokeService(new MessageHandler(broker));
			fail("no error from FAILING");
		} catch (TuxedoJoltException e) {
			assertEquals(TuxedoJoltException.TUXEDO_APP_ERROR, e.getErrorCode());
		}
		try {
			// A SessionException on the recorded session shows that invokeService ended the
			// session after the application error.
			new JoltRemoteService("SUM", opened[0]).call(null);
			fail("the failed call's session was left open");
		} catch (SessionException e) {
		}
	}
}
