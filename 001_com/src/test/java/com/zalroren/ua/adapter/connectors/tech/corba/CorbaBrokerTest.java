/*
 * Starts one ORB serving GreeterServant, keeps its IOR string, runs a transient name server on a
 * free loopback port in a daemon thread and binds the servant there as Greeter. LocalGreeterBroker
 * reads the IOR from a file, and RemoteGreeterBroker resolves the servant by name through the
 * [CORBA] URL written into a ResSystem ini. Both cast their stub to the hand-written Greeter and
 * call greet with the request text. startServers must finish before any test; the complex variants
 * resolve the servant themselves, and the test checks that their ORB is kept across calls.
 */
package com.zalroren.ua.adapter.connectors.tech.corba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.message.castormodels.base.Record;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both CORBA brokers calling a greeter servant on a glassfish-corba ORB on 127.0.0.1: the local one
 * through an IOR file, the remote one by name through glassfish's TransientNameServer.
 */
public class CorbaBrokerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stringified reference to the servant, written to IOR files and resolved directly by the
	 * complex local broker.
	 */
	private static String ior;

	/**
	 * corbaloc URL of the name server, used by startServers and as the [CORBA] URL of the ini
	 * files.
	 */
	private static String nameService;

	/** The servant: answers greet(name) with "Hello, " + name. */
	static class GreeterServant extends ObjectImpl implements InvokeHandler {
		public String[] _ids() {
			return new String[] {"IDL:Greeter:1.0"};
		}
		/**
		 * Every operation name is handled alike: one string in, "Hello, " plus it out, so
		 * greet("Ann") returns "Hello, Ann".
		 */
		public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
			String name = in.read_string();
			OutputStream out = handler.createReply();
			out.write_string("Hello, " + name);
			return out;
		}
	}

	/** The client stub, with the static narrow a Helper has. */
	public static class Greeter extends ObjectImpl {
		public String[] _ids() {
			return new String[] {"IDL:Greeter:1.0"};
		}
		public static Greeter narrow(org.omg.CORBA.Object reference) {
			Greeter greeter = new Greeter();
			// Narrowing copies the delegate of the given reference without checking its type id.
			greeter._set_delegate(((ObjectImpl) reference)._get_delegate());
			return greeter;
		}
		public String greet(String name) throws Exception {
			// true asks for a reply, whose stream _invoke returns after sending the argument.
			OutputStream out = _request("greet", true);
			out.write_string(name);
			return _invoke(out).read_string();
		}
	}

	static class LocalGreeterBroker extends LocalCorbaBroker {
		private String iorFile;

		LocalGreeterBroker(String iorFile) {
			this.iorFile = iorFile;
			setPayloadType("XML,N");
			setSynchronous(true);
		}
		/**
		 * Path of the file holding the IOR; the object name below is null since nothing is
		 * resolved by name.
		 */
		protected String getIORName() {
			return iorFile;
		}
		protected String getServiceObjectName() {
			return null;
		}
		protected boolean isComplex() {
			return false;
		}
		protected String getServiceHelperClassName() {
			return Greeter.class.getName();
		}
		protected Object processFunction() throws Exception {
			// The stub is cast to Greeter, the class getServiceHelperClassName names.
			return ((Greeter) getStub()).greet(getRequestMessage());
		}
		public void invokeBusinessLogic() throws Exception {
			// The response is the string form of whatever invoke returns.
			setResponseMessage(String.valueOf(invoke()));
		}
		/**
		 * Record and field hooks are empty because the request text goes straight to greet.
		 */
		protected Record createRequestRecord(String documentName) { return null; }
		protected Record createResponseRecord(Object object) { return null; }
		protected void setFields() {}
		protected void processFields(Object responseObject) {}
	}

	static class RemoteGreeterBroker extends RemoteCorbaBroker {
		RemoteGreeterBroker() {
			setPayloadType("XML,N");
			setSynchronous(true);
		}
		protected String getServiceObjectName() {
			// The name the servant is bound under in startServers.
			return "Greeter";
		}
		protected boolean isComplex() {
			return false;
		}
		protected String getServiceHelperClassName() {
			return Greeter.class.getName();
		}
		protected Object processFunction() throws Exception {
			return ((Greeter) getStub()).greet(getRequestMessage());
		}
		public void invokeBusinessLogic() throws Exception {
			setResponseMessage(String.valueOf(invoke()));
		}
		protected Record createRequestRecord(String documentName) { return null; }
		protected Record createResponseRecord(Object object) { return null; }
		protected void setFields() {}
		protected void processFields(Object responseObject) {}
	}

	@BeforeClass
	public static void startServers() throws Exception {
		// The servant's ORB comes first: the name server puts its own port in the system properties,
		// which are put back once it answers, so that the brokers' ORBs do not listen on it.
		System.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		// The servant's ORB is created after the server host property is set, so the references it
		// exports point at 127.0.0.1.
		ORB orb = ORB.init(new String[0], new Properties());
		GreeterServant servant = new GreeterServant();
		orb.connect(servant);
		// The IOR is taken before the name server starts.
		ior = orb.object_to_string(servant);
		// Bound and closed only to learn a free port for the name server.
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final String port = String.valueOf(probe.getLocalPort());
		probe.close();
		// Cloned so that changes to the live properties do not reach this copy.
		Properties system = (Properties) System.getProperties().clone();
		Thread naming = new Thread() {
			public void run() {
				com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer.main(new String[] {"-ORBInitialPort", port});
			}
		};
		// Daemon, since TransientNameServer.main keeps running and must not hold the JVM open
		// after the tests.
		naming.setDaemon(true);
		naming.start();
		nameService = "corbaloc::127.0.0.1:" + port + "/NameService";

		NamingContextExt names = null;
		// Up to 51 attempts 100 ms apart, about five seconds, are made while the name server may
		// not yet be listening; the last SystemException is then rethrown.
		for (int i = 0; names == null; i++) {
			try {
				names = NamingContextExtHelper.narrow(orb.string_to_object(nameService));
			} catch (org.omg.CORBA.SystemException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		System.setProperties(system);
		// rebind replaces any existing binding for Greeter.
		names.rebind(names.to_name("Greeter"), servant);
	}

	@Test
	public void localBrokerCallsTheServantFromItsIorFile() throws Exception {
		File file = tmp.newFile("greeter.ior");
		FileWriter w = new FileWriter(file);
		// The IOR is written with a trailing newline.
		w.write(ior + "\n");
		w.close();
		assertEquals("Hello, Ann", new LocalGreeterBroker(file.getPath()).doProcess("Ann"));
	}

	@Test
	public void remoteBrokerResolvesTheServantByName() throws Exception {
		File ini = tmp.newFile();
		FileWriter w = new FileWriter(ini);
		w.write("[CORBA]\nURL=" + nameService + "\n");
		w.close();
		// The ini's [CORBA] URL is where the remote broker finds the name service.
		ResSystem.initializeFrom(ini.getPath());
		assertEquals("Hello, Bob", new RemoteGreeterBroker().doProcess("Bob"));
	}

	@Test
	public void complexBrokersKeepTheirOrbFromCallToCall() throws Exception {
		File ini = tmp.newFile();
		FileWriter w = new FileWriter(ini);
		w.write("[CORBA]\nURL=" + nameService + "\n");
		w.close();
		ResSystem.initializeFrom(ini.getPath());
		RemoteGreeterBroker remote = new RemoteGreeterBroker() {
			protected boolean isComplex() {
				return true;
			}
			protected Object processFunction() throws Exception {
				// The complex broker resolves the servant itself through the naming context the
				// broker provides.
				return Greeter.narrow(((NamingContextExt) getNc()).resolve_str("Greeter")).greet(getRequestMessage());
			}
		};
		assertEquals("Hello, Cy", remote.doProcess("Cy"));
		Object orb = remote.getORB();
		assertEquals("Hello, Di", remote.doProcess("Di"));
		// The second call must reuse the ORB of the first.
		assertSame(orb, remote.getORB());

		// The IOR file path is null; this processFunction builds the reference from the ior string
		// through the broker's ORB.
		LocalGreeterBroker local = new LocalGreeterBroker(null) {
			protected boolean isComplex() {
				return true;
			}
			protected Object processFunction() throws Exception {
				return Greeter.narrow(((ORB) getORB()).string_to_object(ior)).greet(getRequestMessage());
			}
		};
		assertEquals("Hello, Ed", local.doProcess("Ed"));
		orb = local.getORB();
		assertEquals("Hello, Flo", local.doProcess("Flo"));
		assertSame(orb, local.getORB());
	}

	@Test
	public void missingIorFileGivesInitError() throws Exception {
		try {
			// none.ior is never created, so setting up the service fails with SERVICE_INIT_ERROR.
			new LocalGreeterBroker(new File(tmp.getRoot(), "none.ior").getPath()).doProcess("Ann");
			fail("no CorbaBrokerException");
		} catch (CorbaBrokerException e) {
			assertEquals(CorbaBrokerException.SERVICE_INIT_ERROR, e.getErrorCode());
		}
	}
}
