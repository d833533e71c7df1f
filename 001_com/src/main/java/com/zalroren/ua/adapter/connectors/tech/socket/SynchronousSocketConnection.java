package com.zalroren.ua.adapter.connectors.tech.socket;

import com.zalroren.base.comm.TransactionTracer;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * SynchronousSocketConnection
 * 
 */
public class SynchronousSocketConnection extends SocketConnection {

	/**
	 * In milliseconds: 305 seconds.
	 */
	private static int defaultTimeout = 305000;

	/**
	 * Constructor.
	 */
	public SynchronousSocketConnection(String hostName, int port) throws UnknownHostException, InstantiationException {
		super(hostName, port);
		alive = false;
	}

	/**
	 * Closes the opened streams.
	 */
	public void close() {
		release();
		alive = false;
	}

	/**
	 * Returns the default timeout.
	 * @return int
	 */
	private static int getDefaultTimeout() {
		return defaultTimeout;
	}
	/**
	 * Returns the receiveTimeout.
	 */
	public int getReceiveTimeout() {
		// receiveTimeout is static and shared by all instances. Configuration is read only while
		// the value still equals the default; once it holds another value, later calls keep it.
		if (receiveTimeout == defaultTimeout)
			receiveTimeout =
				ResSystem.getConfig().getIntegerProperty(
					"Adapter Environment",
					"Timeout",
					SynchronousSocketConnection.getDefaultTimeout());
		return receiveTimeout;
	}

	/**
	 * Tells whether the connection sends and receives synchronously.
	 */
	protected boolean isSynchronous() {
		return true;
	}
	/**
	 * Open a connection.
	 */
	public void open() throws IOException {
		socket = new Socket();
		// Used as the connect timeout and as the read timeout.
		socket.connect(new InetSocketAddress(serverAddress, port), getReceiveTimeout());
		socket.setSoTimeout(getReceiveTimeout());

		inputTransmissionStream = new InputTransmissionStream(socket.getInputStream());
		outputTransmissionStream = new OutputTransmissionStream(socket.getOutputStream());
		alive = true;
	}
	/**
	 * Declared after defaultTimeout, so static initialisation sees 305000 here.
	 */
	private static int receiveTimeout = SynchronousSocketConnection.getDefaultTimeout();
	/**
	 * sends the message size followed by the message, and returns the response without its size header
	 */
	public  byte[] sendAndReceive(byte[] messageToSend)
		throws TransactionReadException, TransactionSendException, IOException {
		DebuggingLog.printDetailedInfo("SynchronousSocketConnection:sendAndReceive(..)-------START");
		// A new connection starts with alive false, so the first call opens the socket.
		if (!alive) {
			open();
		}
		DebuggingLog.printDetailedInfo("SynchronousSocketConnection:sendAndReceive(..)-------OPEN END");

		byte[] response = null;
		TransactionTracer.getOnly().trace("SynchronousSocketConnection - Sending request: \n" + StringFunctions.toHexadecimalString(messageToSend));

		try {
			// Send the length header first, then the message itself.
			outputTransmissionStream.sendMessageBytes(messageToSend, messageToSend.length, messageLengthHandler());
			outputTransmissionStream.sendMessageBytes(messageToSend);
			DebuggingLog.printDetailedInfo("SynchronousSocketConnection:sendAndReceive(..)-------SEND END");
			// The response's length header is stripped; only the body is returned.
			response = inputTransmissionStream.receiveMessageBytes(messageLengthHandler());
			DebuggingLog.printDetailedInfo("SynchronousSocketConnection:sendAndReceive(..)-------RECIEVE END");
		} catch (Throwable ex) {
			// Every failure, including read errors, is rethrown as TransactionSendException,
			// keeping only the message.
			ResSystem.getLog().reportException(
				ex,
				"While sending/receiving on a SynchronousSocketBroker");
			close();
			throw new TransactionSendException(ex.getMessage());
		}
		// Reached only on success; a failure has closed the connection above.
		if (closeConnectionAfterRequest()) {
			close();
		}
		DebuggingLog.printDetailedInfo("SynchronousSocketConnection:sendAndReceive(..)-------END");

		TransactionTracer.getOnly().trace("SynchronousSocketConnection - received response: \n" + StringFunctions.toHexadecimalString(response));
		
		return response;
	} //- sendReceive

	/**
	 * Sets the defaultTimeout.
	 * @param defaultTimeout The defaultTimeout to set
	 */
	private static void setDefaultTimeout(int defaultTimeout) {
		SynchronousSocketConnection.defaultTimeout = defaultTimeout;
	}

	/**
	 * Sets the receive timeout and applies it to an open socket.
	 */
	protected void setReceiveTimeout(int newTimeout) throws SocketException {
		// The field is static, so this changes the timeout for every instance. It is applied to
		// the socket only if this connection is open.
		receiveTimeout = newTimeout;
		if (alive)
			socket.setSoTimeout(receiveTimeout);
	}

}
