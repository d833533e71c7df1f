/*
 * Runs an in-process Axis SOAP server that exposes Calculator.add over RPC, then drives two broker
 * subclasses against it. One broker calls through the Axis Call it is given, and the other calls
 * through a stub object it builds from a class name. Each test first writes an ini file and
 * reloads ResSystem from it, then runs the broker synchronously through process. Failures are
 * checked by the error code of the WebServiceException they throw.
 */
package com.zalroren.ua.adapter.connectors.tech.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.connectors.tech.ObjectInvokingBroker;
import com.zalroren.soa.message.castormodels.base.Record;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both web service brokers against Axis's SimpleAxisServer on 127.0.0.1 serving Calculator as an RPC
 * service; the brokers read the endpoint from [MyWebservice] ServiceLocation.
 */
public class WebServiceBrokerTest {

	/**
	 * As a class rule, the folder is created once before all tests and deleted after them;
	 * configure adds a new uniquely named file to it on each call.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once by startServer and stopped by stopServer, so every test shares one running server.
	 */
	private static SimpleAxisServer server;

	/**
	 * Built after the server socket is bound, so it carries the port the system actually assigned.
	 */
	private static String endpoint;

	/** The served RPC service. */
	public static class Calculator {
		public int add(int a, int b) {
			return a + b;
		}
	}

	/** Calls Calculator.add through the given Axis call; the request reads "a b". */
	static Object add(Call call, String request) throws Exception {
		// Splits on single spaces, so "20 22" gives the operands 20 and 22. Tokens past the second
		// are ignored; fewer than two tokens or a non-integer token throws before any call is
		// made.
		String[] args = request.split(" ");
		call.setOperationName(new QName("Calculator", "add"));
		call.addParameter("a", XMLType.XSD_INT, ParameterMode.IN);
		call.addParameter("b", XMLType.XSD_INT, ParameterMode.IN);
		// The returned xsd:int comes back as an Integer, which is why the brokers turn it into
		// text such as "42".
		call.setReturnType(XMLType.XSD_INT);
		return call.invoke(new Object[] { Integer.valueOf(args[0]), Integer.valueOf(args[1]) });
	}

	/** A stub class of the kind WebServiceBroker builds from its name and the service location. */
	public static class CalculatorStub {
		private String location;

		public CalculatorStub(String location) {
			this.location = location;
		}

		public Object add(String request) throws Exception {
			// A new Service and Call are built for every add, so the stub keeps no call state
			// between requests.
			Call call = (Call) new Service().createCall();
			call.setTargetEndpointAddress(location);
			return WebServiceBrokerTest.add(call, request);
		}
	}

	static class AxisAddBroker extends AxisWebServiceBroker implements WebServiceBrokerConstants {
		public void invokeBusinessLogic() throws Exception {
			// The response message is the string form of what invoke returns, which is what
			// process hands back to the tests.
			setResponseMessage(String.valueOf(invoke()));
		}
		protected Object processFunction() throws Exception {
			return add(getCall(), getRequestMessage());
		}
		protected String getServiceLocation() {
			return ResSystem.getConfig().getProperty(WEBSERVICE_SECTION, SERVICE_LOCATION);
		}
		/**
		 * These record and field hooks are left empty; the assertions depend only on
		 * processFunction and invokeBusinessLogic.
		 */
		protected Record createRequestRecord(String documentName) { return null; }
		protected Record createResponseRecord(Object object) { return null; }
		protected void setFields() {}
		protected void processFields(Object responseObject) {}
	}

	static class StubAddBroker extends WebServiceBroker implements WebServiceBrokerConstants {
		private String stubClassName;

		StubAddBroker(String stubClassName) {
			this.stubClassName = stubClassName;
		}
		public void invokeBusinessLogic() throws Exception {
			setResponseMessage(String.valueOf(invoke()));
		}
		protected Object processFunction() throws Exception {
			// The cast holds only when the configured stub class name is CalculatorStub.
			return ((CalculatorStub) getStub()).add(getRequestMessage());
		}
		protected String getServiceStubClassName() {
			return stubClassName;
		}
		protected String getServiceLocation() {
			return ResSystem.getConfig().getProperty(WEBSERVICE_SECTION, SERVICE_LOCATION);
		}
		protected Record createRequestRecord(String documentName) { return null; }
		protected Record createResponseRecord(Object object) { return null; }
		protected void setFields() {}
		protected void processFields(Object responseObject) {}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		SOAPService service = new SOAPService(new RPCProvider());
		service.setOption("className", Calculator.class.getName());
		service.setOption("allowedMethods", "add");
		SimpleProvider config = new SimpleProvider();
		config.deployService("Calculator", service);
		server = new SimpleAxisServer();
		server.setMyConfig(config);
		server.setServerSocket(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")));
		server.start(true);
		endpoint = "http://127.0.0.1:" + server.getServerSocket().getLocalPort() + "/axis/services/Calculator";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static void configure(String location) throws Exception {
		File ini = tmp.newFile();
		FileWriter w = new FileWriter(ini);
		// The location is written as is, so an empty one yields the line "ServiceLocation=" with
		// no value.
		w.write("[Adapter Environment]\nCategory=WebService\n[MyWebservice]\nServiceLocation=" + location + "\n");
		w.close();
		// This reloads the process-wide configuration, so every test calls configure before it
		// builds a broker and does not rely on an earlier test's location.
		ResSystem.initializeFrom(ini.getPath());
	}

	private static String process(ObjectInvokingBroker broker, String payload) throws Exception {
		broker.setPayloadType("XML,N");
		broker.setSynchronous(true);
		return broker.doProcess(payload);
	}

	private static void assertCode(int code, ObjectInvokingBroker broker) throws Exception {
		try {
			process(broker, "1 2");
			// The AssertionError from fail is not a WebServiceException, so it escapes the catch
			// and the test fails when no exception is thrown.
			fail("no WebServiceException");
		} catch (WebServiceException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void axisBrokerCallsTheOperationThroughItsCall() throws Exception {
		configure(endpoint);
		// 20 + 22 = 42, returned as the text "42".
		assertEquals("42", process(new AxisAddBroker(), "20 22"));
	}

	@Test
	public void axisBrokerGivesLocationErrorForAnEmptyEndpoint() throws Exception {
		configure("");
		assertCode(WebServiceException.SERVICE_LOCATION_ERROR, new AxisAddBroker());
	}

	@Test
	public void stubBrokerBuildsItsStubWithTheLocationAndCallsIt() throws Exception {
		configure(endpoint);
		// "7 -12" splits into "7" and "-12", and Integer.valueOf accepts the sign, so 7 + (-12)
		// gives "-5".
		assertEquals("-5", process(new StubAddBroker(CalculatorStub.class.getName()), "7 -12"));
	}

	@Test
	public void stubBrokerGivesServiceNameErrorForAWrongClassName() throws Exception {
		configure(endpoint);
		// The name matches no class on the classpath, so the broker cannot build its stub.
		assertCode(WebServiceException.SERVICE_NAME_ERROR, new StubAddBroker("no.such.Stub"));
	}
}
