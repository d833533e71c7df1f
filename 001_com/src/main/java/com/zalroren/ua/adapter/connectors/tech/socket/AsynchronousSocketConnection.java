package com.zalroren.ua.adapter.connectors.tech.socket;

import com.zalroren.base.core.ResSystem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * AsynchronousSocketConnection
 *
 */
public class AsynchronousSocketConnection extends SocketConnection implements Runnable {

	private byte[] messageBytes;
	private Thread sendThread;

	/**
	 * Constructor for AsynchronousSocketConnection.
	 *
	 * @param hostName
	 * @param port
	 */
	public AsynchronousSocketConnection(String hostName, int port)
		throws UnknownHostException, InstantiationException {
			super(hostName, port);
	}


	/* (non-Javadoc)
	 * @see com.zalroren.ua.adapter.connectors.tech.socket.SocketConnection#isSynchronous()
	 */
	protected boolean isSynchronous() {
		return false;
	}

	/**
	 * Opens a connection and writes the pending message to it.
	 */
	public void run() {
		// Runs on the thread started by send. A connect timeout of 0 means Socket.connect waits
		// without limit, so an unreachable host blocks this thread and not the caller.
		alive = true;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(serverAddress, port), 0);
			outputTransmissionStream = new OutputTransmissionStream(
				socket.getOutputStream());
			outputTransmissionStream.sendMessageBytes(messageBytes);
		} catch (IOException e) {
			ResSystem.getLog().reportException(e,
				"while sending a message asynchronously..");
			return;
		}
		alive = false;
	}

	/**
	 * Sends the data on a new thread.
	 */
	public void send(byte[] messageBytes1) {
		// The bytes reach run() through this field; Thread.start makes the write visible to the
		// new thread.
		messageBytes = messageBytes1;
		// Now make it a thread
		sendThread = new Thread(this);
		sendThread.start();
	}

}
