/*
 * Drives TongEasyBroker subclasses, and the synchronous and asynchronous connections directly,
 * against handlers registered in TERegistry. setUp loads an ini with SelfName, ConvTimeOut and
 * TongFilesDir and points TERegistry's files directory at the same temp root before registering
 * the handlers. TextBroker picks sendReceive, convSendReceive or send from its connect type, so
 * each test chooses a path by the type and transaction code it passes. The conversation tests read
 * the conversation number from the reply prefix to check that an ended or failed conversation is
 * never reused.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.message.castormodels.base.Record;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import teadapter.TEPKTINFO;
import teadapter.TERegistry;

/**
 * TongEasyBroker over the teadapter stand-in: services registered in TERegistry for container
 * "HOST" answer in-process.
 */
public class TongEasyBrokerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled only by the NOTE handler and never cleared. Its exact-content assertion holds because
	 * only one test sends to NOTE.
	 */
	private static final List<String> oneWay = new ArrayList<String>();

	/** Sends the payload with the given connect type and transaction code; the reply is the response. */
	static class TextBroker extends TongEasyBroker {
		/**
		 * The connect type that picks the send path in invokeBusinessLogic and decides whether the
		 * broker is synchronous.
		 */
		private final String type;
		private final String transcode;
		boolean attachFile;
		/**
		 * Passed to convSendReceive. The conversation test sets it after the first call, so the
		 * second call is sent on the open conversation and ends it.
		 */
		boolean closeAfter;

		/**
		 * Every type except ASYN_TYPE is marked synchronous, so the conversation type counts as
		 * synchronous too.
		 */
		TextBroker(String type, String transcode) {
			this.type = type;
			this.transcode = transcode;
			setPayloadType("TEXT");
			setSynchronous(!ASYN_TYPE.equals(type));
		}
		protected String getConnectType() { return type; }
		public int getProcessId() { return 7; }
		public String getTranscode() { return transcode; }
		/**
		 * Must match the container the handlers are registered under in setUp.
		 */
		public String getCntName() { return "HOST"; }
		public boolean isSendFile() { return attachFile; }
		public void invokeBusinessLogic() {
			// The request bytes are encoded with the platform default charset, and the replies
			// below are decoded with it.
			setDataBytes(getRequestMessage().getBytes());
			if (attachFile) {
				// With attachFile the request is also saved to a file and sent. The FILE handler
				// reads files[0] and expects it to sit in TongFilesDir.
				sendFile(saveRequestBytesToFile(), true);
			}
			if (SYN_TYPE.equals(type)) {
				setResponseMessage(new String(sendReceive()));
			} else if (CONV_TYPE.equals(type)) {
				setResponseMessage(new String(convSendReceive(closeAfter)));
			} else {
				// A one-way send sets no response, so doProcess returns null for the asynchronous
				// type.
				send();
			}
			initFileNameBuff();
		}
		protected Record createRequestRecord(String unmarshalled) { return null; }
		protected Record createResponseRecord(byte[] fArray) { return null; }
		protected void setFields() {}
		protected void processFields(byte[] serialized) {}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		File ini = tmp.newFile("uadapter.ini");
		FileWriter w = new FileWriter(ini);
		// SelfName=UA arrives at handlers as info.Src, which gives ECHO replies their "UA>"
		// prefix. TongFilesDir is the temp root, which the file test compares against.
		w.write("[Server Connection]\nSelfName=UA\nConvTimeOut=30\nTongFilesDir=" + tmp.getRoot() + "\n");
		w.close();
		ResSystem.initializeFrom(ini.getPath());
		// Set to the same directory as TongFilesDir, so files sent by the broker are found where
		// the FILE handler reads them.
		TERegistry.setFilesDir(tmp.getRoot());
		TERegistry.register("HOST", "ECHO", new TERegistry.Handler() {
			public byte[] serve(TEPKTINFO info, int conversation, byte[] data, File[] files) {
				String reply = info.Src + ">" + new String(data).toUpperCase();
				// A negative conversation means the call is outside a conversation and gets no
				// prefix. Src "UA" with data "abc" gives "UA>ABC"; in conversation 3 the reply
				// would be "3:UA>ABC".
				return (conversation < 0 ? reply : conversation + ":" + reply).getBytes();
			}
		});
		TERegistry.register("HOST", "FILE", new TERegistry.Handler() {
			public byte[] serve(TEPKTINFO info, int conversation, byte[] data, File[] files) throws Exception {
				// The reply is the file's directory, then "|", then its content, for example
				// "<temp root>|file body".
				return (files[0].getParent() + "|" + new String(Files.readAllBytes(files[0].toPath()))).getBytes();
			}
		});
		TERegistry.register("HOST", "NOTE", new TERegistry.Handler() {
			public byte[] serve(TEPKTINFO info, int conversation, byte[] data, File[] files) {
				oneWay.add(new String(data));
				// This reply is discarded by the one-way send; the test only sees oneWay.
				return "ignored".getBytes();
			}
		});
		TERegistry.register("HOST", "PICKY", new TERegistry.Handler() {
			public byte[] serve(TEPKTINFO info, int conversation, byte[] data, File[] files) throws Exception {
				// Only "bad" fails, so a conversation can be broken after a successful first call.
				if ("bad".equals(new String(data))) {
					throw new Exception("refused bad");
				}
				return (conversation + ":" + new String(data).toUpperCase()).getBytes();
			}
		});
		TERegistry.register("HOST", "FAIL", new TERegistry.Handler() {
			public byte[] serve(TEPKTINFO info, int conversation, byte[] data, File[] files) throws Exception {
				// Fails for any data; used for the synchronous and asynchronous error paths.
				throw new Exception("refused " + new String(data));
			}
		});
	}

	@Test
	public void synchronousCallGetsTheHandlersReply() throws Exception {
		assertEquals("UA>ABC", new TextBroker(TongEasyConstants.SYN_TYPE, "ECHO").doProcess("abc"));
	}

	@Test
	public void asynchronousSendDeliversOneWay() throws Exception {
		assertNull(new TextBroker(TongEasyConstants.ASYN_TYPE, "NOTE").doProcess("note 1"));
		assertEquals("[note 1]", oneWay.toString());
	}

	@Test
	public void closedConversationIsFollowedByANewOne() throws Exception {
		TextBroker broker = new TextBroker(TongEasyConstants.CONV_TYPE, "ECHO");
		String first = broker.doProcess("one");
		// The conversation number is the text before the first ':' of a conversation reply.
		String cno = first.substring(0, first.indexOf(':'));
		broker.closeAfter = true;
		// With closeAfter set, this call still uses the open conversation and ends it afterwards.
		assertEquals(cno + ":UA>TWO", broker.doProcess("two"));
		String third = broker.doProcess("three");
		assertEquals(":UA>THREE", third.substring(third.indexOf(':')));
		// The new number cannot be predicted, so the check only requires that the third reply does
		// not carry the old prefix.
		if (third.startsWith(cno + ":")) {
			fail("the ended conversation " + cno + " was reused");
		}
	}

	@Test
	public void failedCallsLeaveNothingOpen() throws Exception {
		// the same connection serves the next call: the failed one ended its transaction and login
		SynchronousTongEasyConnection syn = new SynchronousTongEasyConnection();
		try {
			syn.sendAndReceive(7, "FAIL", "HOST", "", "x".getBytes());
			fail("no error");
		} catch (TongSendException e) {
		}
		assertEquals("UA>ABC", new String(syn.sendAndReceive(7, "ECHO", "HOST", "", "abc".getBytes())));
		AsynchronousTongEasyConnection asyn = new AsynchronousTongEasyConnection();
		try {
			asyn.send(7, "FAIL", "HOST", "", "x".getBytes());
			fail("no error");
		} catch (TongSendException e) {
		}
		// This must succeed on the same connection after the failed send.
		asyn.send(7, "ECHO", "HOST", "", "y".getBytes());
		// a failed conversation call ends the conversation: the next call starts a new one
		TextBroker broker = new TextBroker(TongEasyConstants.CONV_TYPE, "PICKY");
		String first = broker.doProcess("one");
		String cno = first.substring(0, first.indexOf(':'));
		try {
			broker.doProcess("bad");
			fail("no error");
		} catch (TransactionProcessingException e) {
			// A failing conversation call reports TONG_CONV_SEND, while a failing synchronous call
			// reports TONG_SEND.
			assertEquals("TONG_CONV_SEND", e.getErrorStatus().getErrorID());
		}
		String third = broker.doProcess("three");
		assertEquals(":THREE", third.substring(third.indexOf(':')));
		if (third.startsWith(cno + ":")) {
			fail("the failed conversation " + cno + " was reused");
		}
	}

	@Test
	public void savedRequestReachesTheHandlerAsAFileInTongFilesDir() throws Exception {
		TextBroker broker = new TextBroker(TongEasyConstants.SYN_TYPE, "FILE");
		broker.attachFile = true;
		// The expected directory is tmp.getRoot() because TongFilesDir and TERegistry's files
		// directory both point there.
		assertEquals(tmp.getRoot() + "|file body", broker.doProcess("file body"));
	}

	@Test
	public void handlerErrorComesBackAsTongSend() throws Exception {
		try {
			new TextBroker(TongEasyConstants.SYN_TYPE, "FAIL").doProcess("x");
			fail("no error");
		} catch (TransactionProcessingException e) {
			assertEquals("TONG_SEND", e.getErrorStatus().getErrorID());
		}
	}
}
