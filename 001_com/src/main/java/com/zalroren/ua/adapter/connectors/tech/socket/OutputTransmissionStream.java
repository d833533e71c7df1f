package com.zalroren.ua.adapter.connectors.tech.socket;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputTransmissionStream. Buffered as we will be working one char at a time
 *
 */
public class OutputTransmissionStream {

	DataOutputStream out;

	/**
	 * Constructor that wraps the stream in a buffered data stream.
	 */
	public OutputTransmissionStream(OutputStream stream) {
		// Buffered, so nothing reaches the socket until flush.
		out = new DataOutputStream(new BufferedOutputStream(stream));
	}

	/**
	 * Closes the opened streams.
	 */
	public void close() throws IOException {
		out.close();
	}

	/**
	 * Sends data on an open stream.
	 * This assumes synchronized relationship between send and Recieve.
	 */
	public void sendMessageBytes(byte[] bytes) throws IOException {
		out.write(bytes);
		out.flush();
	}

	/**
	 * Sends data on an open stream.
	 * This assumes synchronized relationship between send and Recieve.
	 */
	public void sendMessageBytes(byte[] bytes, int len) throws IOException {
		out.write(bytes, 0, len);
		out.flush();
	}



	/**
	 * Sends only the message length header, if the handler uses one.
	 */
	public void sendMessageBytes(byte[] bytes, int len, MessageLengthHandlerInterface handler) throws IOException {
		// Writes the header only; bytes itself is not written here. The body must follow through
		// sendMessageBytes(bytes).
		if(handler.messageLengthSize() > 0) {
			handler.sendMessageLength(out, len);
		}
		// Flushes even when no header was written.
		out.flush();
	}
}
