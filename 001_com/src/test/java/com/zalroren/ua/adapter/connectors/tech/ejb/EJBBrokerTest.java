/*
 * Deploys a CalculatorHome and CalculatorBean into ContainerContextFactory under ejb/Calculator.
 * It writes an ini whose [EJB Container] names that factory and whose [MyEJB] holds the JNDI name
 * and home class, then runs AddBroker. AddBroker reads both settings before invoke, and
 * processFunction creates the bean through its home and adds the two numbers in the request. A
 * JNDI name with nothing bound makes doProcess throw a TransactionProcessingException with error
 * id EJB-102.
 */
package com.zalroren.ua.adapter.connectors.tech.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.message.castormodels.base.Record;

import java.io.File;
import java.io.FileWriter;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

import localejb.ContainerContextFactory;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * EJBBroker looking up a Calculator home in the in-process container stand-in named in
 * [EJB Container]; the JNDI name and home class come from [MyEJB].
 */
public class EJBBrokerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	public interface Calculator extends EJBObject {
		int add(int a, int b) throws RemoteException;
	}

	public interface CalculatorHome extends EJBHome {
		Calculator create() throws CreateException, RemoteException;
	}

	public static class CalculatorBean {
		public int add(int a, int b) {
			return a + b;
		}
	}

	/** Adds the two numbers of the request through the bean. */
	static class AddBroker extends EJBBroker {
		AddBroker() {
			setPayloadType("XML,N");
			setSynchronous(true);
		}
		/**
		 * Reads the key from [MyEJB] into the inherited jndi field.
		 */
		protected void setJNDI(String key) {
			jndi = ResSystem.getConfig().getProperty("MyEJB", key);
		}
		protected void setHomeClass(String key) {
			homeClass = ResSystem.getConfig().getProperty("MyEJB", key);
		}
		protected Object processFunction() throws RemoteException, CreateException, javax.naming.NamingException {
			// The request holds two integers separated by one space: "20 22" gives 20 and 22, so
			// the response is "42".
			String[] args = getRequestMessage().split(" ");
			Calculator calculator = (Calculator) getEJBConnection().createEJBObject();
			return Integer.valueOf(calculator.add(Integer.parseInt(args[0]), Integer.parseInt(args[1])));
		}
		public void invokeBusinessLogic() throws Exception {
			// Both settings are read before invoke, which runs processFunction.
			setJNDI("JNDI");
			setHomeClass("HomeClass");
			setResponseMessage(String.valueOf(invoke()));
		}
		/**
		 * Record and field hooks are left empty because the request text is parsed directly.
		 */
		protected Record createRequestRecord(String documentName) { return null; }
		protected Record createResponseRecord(Object object) { return null; }
		protected void setFields() {}
		protected void processFields(Object responseObject) {}
	}

	private static void configure(String jndi) throws Exception {
		// The home is deployed under ejb/Calculator on every configure, whatever name the ini then
		// uses.
		ContainerContextFactory.deploy("ejb/Calculator", CalculatorHome.class, CalculatorBean.class);
		File ini = tmp.newFile();
		FileWriter w = new FileWriter(ini);
		// URL and ContextFactory point the broker at the in-process container; JNDI and HomeClass
		// are the keys AddBroker reads.
		w.write("[EJB Container]\nURL=local:container\nContextFactory=" + ContainerContextFactory.class.getName()
			+ "\n[MyEJB]\nJNDI=" + jndi + "\nHomeClass=" + CalculatorHome.class.getName() + "\n");
		w.close();
		ResSystem.initializeFrom(ini.getPath());
	}

	@Test
	public void createsTheBeanThroughItsHomeAndCallsIt() throws Exception {
		configure("ejb/Calculator");
		assertEquals("42", new AddBroker().doProcess("20 22"));
	}

	@Test
	public void unboundNameGivesEjb102() throws Exception {
		// Nothing is bound under ejb/None, so the lookup fails and the error id is EJB-102.
		configure("ejb/None");
		try {
			new AddBroker().doProcess("1 2");
			fail("no TransactionProcessingException");
		} catch (TransactionProcessingException e) {
			assertEquals("EJB-102", e.getErrorStatus().getErrorID());
		}
	}
}
