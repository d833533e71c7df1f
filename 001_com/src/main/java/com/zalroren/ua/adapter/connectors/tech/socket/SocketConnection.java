/*
 * Holds a socket and its two stream wrappers, which subclasses fill when they connect and release
 * closes. The host name is resolved once in the constructor. The length-header format is fixed per
 * instance, while closeConnectionAfterRequest is read on each call.
 */
package com.zalroren.ua.adapter.connectors.tech.socket;

import com.zalroren.base.core.ResSystem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * SocketConnection
 *
 */
public abstract class SocketConnection {

	protected Socket socket;
	protected InputTransmissionStream inputTransmissionStream;
	protected OutputTransmissionStream outputTransmissionStream;

	protected boolean alive;

	protected InetAddress serverAddress;
	protected int port;
	private String hostName;
	/**
	 * Evaluated per instance before the constructor body; a missing key gives false and so binary
	 * headers.
	 */
	private boolean usesCharacterHeader =
		ResSystem.getConfig().getBooleanProperty(
			"Server Connection",
			"usesCharacterHeader",
			false);

	/**
	 * Constructor that resolves the server address.
	 */
	public SocketConnection(String hostName, int port) throws UnknownHostException, InstantiationException {
		this.port = port;
		// Resolved here, so a bad name fails at construction.
		serverAddress = InetAddress.getByName(hostName);
	}

	/**
	 * Close the connection.
	 */
	protected void finalize() {
		release();
	}

	/**
	 * Checks to see if it should close the connection after each request.
	 * @return boolean
	 */
	protected boolean closeConnectionAfterRequest() {
		return ResSystem.getConfig().getBooleanProperty(
			"Server Connection",
			"closeConnectionAfterRequest",
			true);
	}
	
	protected boolean isUsingCharacterHeader() {
		return usesCharacterHeader;
	}
	
	/**
	 * Returns a new handler on each call.
	 */
	protected MessageLengthHandlerInterface messageLengthHandler() {
		if(isUsingCharacterHeader())
			return new CharacterLengthHandler();
		else
			return new BinaryLengthHandler();
	}

	/**
	 * Tells whether the connection sends and receives synchronously.
	 */
	protected abstract boolean isSynchronous();

	/**
	 * Release the connection.
	 */
	protected void release() {
		try {
			if (inputTransmissionStream != null)
				inputTransmissionStream.close();
			if (outputTransmissionStream != null)
				outputTransmissionStream.close();
			if (socket != null)
				socket.close();
		} catch (IOException ex) {
			ResSystem.getLog().note(
				"Exception releasing  SocketConnection: " + ex);
		}
		// Cleared even after a failed close, so a later call, such as from finalize, finds nothing
		// to close.
		inputTransmissionStream = null;
		outputTransmissionStream = null;
		socket = null;
	}
}// SocketConnection
