/*
 * Sends a broker's request bytes over a TCP socket and turns connection, send and read failures
 * into a TransactionProcessingException keyed "SOCK-1xx". The host and port come from the "Server
 * Connection" configuration or from the caller. Each call builds a fresh connection through
 * getConnection, whose class follows isSynchronous. sendReceive casts it to
 * SynchronousSocketConnection and waits for the reply, while send casts it to
 * AsynchronousSocketConnection and returns once a sending thread is started. Both signal "TxBroker
 * about to send" before connecting and "TxBroker received response" afterwards, with the request
 * supplied by getDataBytes.
 */
package com.zalroren.ua.adapter.connectors.tech.socket;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.ua.adapter.common.AdapterConstants;
import com.zalroren.ua.adapter.connectors.tech.CommunicationBroker;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * SocketBroker
 */
public abstract class SocketBroker extends CommunicationBroker implements AdapterConstants {

	protected static boolean withDelimiter = true;
	public String SOCKET_ERROR_PREFIX = "SOCK-";

	static {
		String delimiting = ResSystem.getConfig().getProperty("Server Connection", "WithDelimiter");
		// The static block runs after the field initializer and replaces its true, so the flag is
		// true only for "yes" or "Y" in any case; a missing key gives false because
		// equalsIgnoreCase(null) is false.
		withDelimiter = "yes".equalsIgnoreCase(delimiting) || "Y".equalsIgnoreCase(delimiting);

	}
	/**
	 * Constructor for SocketBroker.
	 */
	public SocketBroker() {
		super();

	}

	/**
	 * Only a code that parses to zero, such as "0" or "000", passes. A code like "12" throws an
	 * exception keyed "APP-12", and a null or non-numeric code fails in parseInt with
	 * NumberFormatException.
	 */
	protected void checkResponseCodeForErrors(String responseCode) {
		int rc = Integer.parseInt(responseCode);
		if (rc == 0)
			return;
		
		throw createException(
					new ErrorStatus("Error response from connected server.")
						.asKeyedErrorStatus("APP-" + responseCode));		
	}

	/**
	 * Creates a connection to the configured host and port.
	 */
	protected SocketConnection getConnection()  //the caller must hadnle exceptions
		throws UnknownHostException, InstantiationException {
			
		// Read on every call, so a changed setting applies to the next connection; a missing or
		// non-numeric PortNumber throws NumberFormatException.
		String hostName = ResSystem.getConfig().getProperty("Server Connection", "HostName");
		int portNumber =
			Integer.parseInt(ResSystem.getConfig().getProperty("Server Connection", "PortNumber"));

		// Building either connection resolves the host name at once, which is where
		// UnknownHostException comes from; the socket itself is opened later.
		if (isSynchronous()) {
			return new SynchronousSocketConnection(
				hostName,
				portNumber);
		} else {
			return new AsynchronousSocketConnection(
				hostName,
				portNumber);
		}
	}

	/**
	 * Creates a connection to the given host and port.
	 */
	protected SocketConnection getConnection(String hostName, int portNumber)  //the caller must hadnle exceptions
		throws UnknownHostException, InstantiationException {
			
		// Same choice as above, but no configuration is read.
		if (isSynchronous()) {
			return new SynchronousSocketConnection(
				hostName,
				portNumber);
		} else {
			return new AsynchronousSocketConnection(
				hostName,
				portNumber);
		}
	}
	/**
	 * Returns the configured adapter category.
	 */
	public String getConnectionType() {
		return ResSystem.getConfig().getProperty("Adapter Environment", "Category");
	}

	public boolean hasDelimiter() {
		return withDelimiter;
	}

	/**
	 * Sends a message and returns the response
	 */
	protected byte[] sendReceive()
		throws TransactionProcessingException {
		if(DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("SocketBroker::sendReceive(..) - START.");
		}
		byte[] respBytes = null;
		// Fires before the connection is built, so listeners see the request even when host
		// resolution then fails.
		ResSystem.getEvents().signalEvent(
			"TxBroker about to send",
			this,
			getDataBytes());
		try {
			// sendAndReceive opens the socket before its own try, so a refused or timed-out
			// connect arrives here as an IOException and maps to SOCK-100. A failure during the
			// exchange is rewrapped there as TransactionSendException and maps to SOCK-110.
			respBytes =
				((SynchronousSocketConnection) getConnection()).sendAndReceive(
					getDataBytes());
		} catch (TransactionReadException txnReadEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(txnReadEx.getMessage())
					.asKeyedErrorStatus("SOCK-111"),this);
		} catch (TransactionSendException txnSndEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(txnSndEx.getMessage())
					.asKeyedErrorStatus("SOCK-110"),this);
		} catch (InstantiationException instEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(instEx.getMessage())
					.asKeyedErrorStatus("SOCK-102"),this);
		} catch (UnknownHostException unkEx) {
			// Caught ahead of IOException, its superclass; moving it below would not compile.
			throw new TransactionProcessingException(
				new ErrorStatus(unkEx.getMessage())
					.asKeyedErrorStatus("SOCK-101"),this);
		} catch (IOException ex) {
			throw new TransactionProcessingException(
				new ErrorStatus(ex.getMessage())
					.asKeyedErrorStatus("SOCK-100"),this);
		}

		// Reached only when no exception was thrown.
		ResSystem.getEvents().signalEvent(
			"TxBroker received response",
			this,
			respBytes);

		if(DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("SocketBroker::sendReceive(..) - END.");
		}
		return respBytes;
	} // - sendReceive

	/**
		* Sends a message to the given host and port and returns the response
		*/
	protected byte[] sendReceive(String hostName, int port)
		throws TransactionProcessingException {
		if(DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("SocketBroker::sendReceive(..) - START.");
		}
		byte[] respBytes = null;
		ResSystem.getEvents().signalEvent(
			"TxBroker about to send",
			this,
			getDataBytes());
		try {
			// Same exchange and error keys as sendReceive(), with the endpoint chosen by the
			// caller.
			respBytes =
				((SynchronousSocketConnection) getConnection(hostName, port)).sendAndReceive(
					getDataBytes());
		} catch (TransactionReadException txnReadEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(txnReadEx.getMessage())
					.asKeyedErrorStatus("SOCK-111"),
					this);
		} catch (TransactionSendException txnSndEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(txnSndEx.getMessage())
					.asKeyedErrorStatus("SOCK-110"),
					this);
		} catch (InstantiationException instEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(instEx.getMessage())
					.asKeyedErrorStatus("SOCK-102"),
					this);
		} catch (UnknownHostException unkEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(unkEx.getMessage())
					.asKeyedErrorStatus("SOCK-101"),
					this);
		} catch (IOException ex) {
			throw new TransactionProcessingException(
				new ErrorStatus(ex.getMessage())
					.asKeyedErrorStatus("SOCK-100"),
					this);
		}

		ResSystem.getEvents().signalEvent(
			"TxBroker received response",
			this,
			respBytes);

		if(DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("SocketBroker::sendReceive(..) - END.");
		}
		return respBytes;
	} // - sendReceive


	/**
	 * Sends a message without waiting for a response
	 */
	protected void send()
		throws TransactionProcessingException {
		if(DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("SocketBroker::send(..) - START.");
		}
		ResSystem.getEvents().signalEvent(
			"TxBroker about to send",
			this,
			getDataBytes());
		// send only queues the bytes and starts a thread, so connect and write failures are logged
		// on that thread and never reach these catches; only errors from building the connection
		// do.
		try {
			((AsynchronousSocketConnection) getConnection()).send(
				getDataBytes());
		} catch (InstantiationException instEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(instEx.getMessage())
					.asKeyedErrorStatus("SOCK-102"),this);
		} catch (UnknownHostException unkEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(unkEx.getMessage())
					.asKeyedErrorStatus("SOCK-101"),this);
		} catch (IOException ex) {
			throw new TransactionProcessingException(
				new ErrorStatus(ex.getMessage())
					.asKeyedErrorStatus("SOCK-100"),this);
		}

		// Fires right after the thread starts, before delivery, and carries the request bytes
		// since no response is read.
		ResSystem.getEvents().signalEvent(
			"TxBroker received response",
			this,
			getDataBytes());

		if(DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("SocketBroker::send(..) - END.");
		}
	} // - send

	/**
		* Sends a message to the given host and port without waiting for a response
		*/
	protected void send(String hostName, int port)
		throws TransactionProcessingException {
		if(DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("SocketBroker::send(..) - START.");
		}
		ResSystem.getEvents().signalEvent(
			"TxBroker about to send",
			this,
			getDataBytes());
		// Same as send(), for a caller-given host and port.
		try {
			((AsynchronousSocketConnection) getConnection(hostName, port)).send(
				getDataBytes());
		} catch (InstantiationException instEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(instEx.getMessage())
					.asKeyedErrorStatus("SOCK-102"),
					this);
		} catch (UnknownHostException unkEx) {
			throw new TransactionProcessingException(
				new ErrorStatus(unkEx.getMessage())
					.asKeyedErrorStatus("SOCK-101"),
					this);
		} catch (IOException ex) {
			throw new TransactionProcessingException(
				new ErrorStatus(ex.getMessage())
					.asKeyedErrorStatus("SOCK-100"),
					this);
		}

		ResSystem.getEvents().signalEvent(
			"TxBroker received response",
			this,
			getDataBytes());

		if(DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("SocketBroker::send(..) - END.");
		}
	} // - send
}
