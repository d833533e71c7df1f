/*
 * Tests BusinessObjectBroker through GreetingBroker, a subclass whose payload type decides whether
 * the request is plain text or a business object. For the BO types, doProcess turns the request
 * into a GreetingRequest from XML (N) or a serialized form (S), runs invokeBusinessLogic and
 * returns the GreetingResponse in that same form. For STRING, the text is passed through, and the
 * answer comes back only when the broker is synchronous. Status messages and doTransform are
 * checked on their own.
 */
package com.zalroren.ua.adapter.connectors.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.util.ObjectFunctions;
import com.zalroren.soa.message.castormodels.base.SoaRequestPayloadType;
import com.zalroren.soa.message.castormodels.base.SoaResponsePayloadType;
import com.zalroren.soa.message.castormodels.base.XMLMappingDescription;

import java.io.File;
import java.io.FileWriter;
import java.io.Reader;

import org.exolab.castor.xml.Unmarshaller;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrokerFrameworkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static class GreetingRequest extends SoaRequestPayloadType {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * A static unmarshal(Reader) like the one Castor-generated classes have, delegating to
		 * Castor's class-based unmarshalling.
		 */
		public static GreetingRequest unmarshal(Reader reader) throws Exception {
			return (GreetingRequest) Unmarshaller.unmarshal(GreetingRequest.class, reader);
		}
	}

	public static class GreetingResponse extends SoaResponsePayloadType {
		private String greeting;

		public String getGreeting() {
			return greeting;
		}

		public void setGreeting(String greeting) {
			this.greeting = greeting;
		}
	}

	/** An adapter author's broker: greets the request's name, or echoes a plain payload. */
	static class GreetingBroker extends BusinessObjectBroker {
		GreetingBroker(String payloadType) {
			setPayloadType(payloadType);
			setSynchronous(true);
			// The mapping names the request and response classes; invokeBusinessLogic casts the
			// broker's message objects to exactly these two.
			XMLMappingDescription mapping = new XMLMappingDescription();
			mapping.setReqClassName(GreetingRequest.class.getName());
			mapping.setRespClassName(GreetingResponse.class.getName());
			setMappingDescription(mapping);
		}

		public void invokeBusinessLogic() throws Exception {
			// BO,N and BO,S take this branch; STRING writes the echo instead.
			if (isBOPattern(getPayloadType())) {
				((GreetingResponse) getResponseMessageObject()).setGreeting(
					"Hello " + ((GreetingRequest) getRequestMessageObject()).getName());
			} else {
				setResponseMessage("echo:" + getRequestMessage());
			}
		}
	}

	@Test
	public void plainPayloadAnswersOnlyWhenSynchronous() throws Exception {
		GreetingBroker broker = new GreetingBroker("STRING");
		assertEquals("echo:abc", broker.doProcess("abc"));
		broker.setSynchronous(false);
		// Once asynchronous, the same call yields null.
		assertNull(broker.doProcess("abc"));
	}

	@Test
	public void xmlBusinessObjectsAreUnmarshalledAndMarshalled() throws Exception {
		// The request arrives as XML, and the reply is marshalled as an XML document holding the
		// greeting.
		String response = new GreetingBroker("BO,N").doProcess("<greeting-request name=\"Ann\"/>");
		assertTrue(response, response.startsWith("<?xml"));
		assertTrue(response, response.contains("<greeting>Hello Ann</greeting>"));
	}

	@Test
	public void serializedBusinessObjectsComeBackSerialized() throws Exception {
		GreetingRequest request = new GreetingRequest();
		request.setName("Bob");
		String response = new GreetingBroker("BO,S").doProcess(
			ObjectFunctions.serialized(request, getClass().getClassLoader()));
		GreetingResponse reply = (GreetingResponse) ObjectFunctions.deSerialized(response, getClass().getClassLoader());
		assertEquals("Hello Bob", reply.getGreeting());
	}

	@Test
	public void statusMessagesStopAtFive() {
		GreetingBroker broker = new GreetingBroker("BO,N");
		// Seven messages are added, but the count stops at MAX_NUM_STATUS_MESSAGES.
		for (int i = 0; i < 7; i++) {
			broker.addStatusMessage(new ErrorStatus("failed " + i).asKeyedErrorStatus("APP-00" + i));
		}
		assertEquals(BusinessObjectBroker.MAX_NUM_STATUS_MESSAGES, broker.getStatusMessages().getStatusMessageCount());
	}

	@Test
	public void doTransformAppliesTheRuleFile() throws Exception {
		File rule = folder.newFile("rule.xsl");
		FileWriter writer = new FileWriter(rule);
		// The stylesheet prints, as text, the b child of the root a in brackets, so the input with
		// b holding x gives [x].
		writer.write("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:output method='text'/><xsl:template match='/a'>[<xsl:value-of select='b'/>]</xsl:template>"
			+ "</xsl:stylesheet>");
		writer.close();
		assertEquals("[x]", new GreetingBroker("STRING").doTransform("<a><b>x</b></a>", rule.getPath()));
	}
}
