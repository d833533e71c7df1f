package com.zalroren.ua.adapter.connectors.tech.socket;

import com.zalroren.base.core.ResSystem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * AsynchronousSocketConnection
 *
 */
public class AsynchronousSocketConnection extends SocketConnection implements Runnable {

	private final Queue<byte[]> messages = new ConcurrentLinkedQueue<byte[]>();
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
	public synchronized void run() {
		// Runs on the thread started by send, one at a time, as the socket fields are shared. A
		// connect timeout of 0 means Socket.connect waits without limit, so an unreachable host
		// blocks this thread and not the caller.
		byte[] messageBytes = messages.poll();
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
			alive = false;
			return;
		} finally {
			release();
		}
		alive = false;
	}

	/**
	 * Sends the data on a new thread.
	 */
	public void send(byte[] messageBytes) {
		// The bytes reach run() through the queue, each thread taking the oldest, so a quick
		// second send neither overwrites nor repeats the first.
		messages.add(messageBytes);
		// Now make it a thread
		sendThread = new Thread(this);
		sendThread.start();
	}

}
