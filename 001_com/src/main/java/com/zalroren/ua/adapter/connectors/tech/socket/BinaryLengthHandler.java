package com.zalroren.ua.adapter.connectors.tech.socket;

import com.zalroren.base.core.ResSystem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BinaryLengthHandler
 *
 */
public class BinaryLengthHandler implements MessageLengthHandlerInterface {

	/**
	 * returns the message prefix header length.
	 * returns 0 if no prefix header is used.
	 */
	public int messageLengthSize() {
		// Read from configuration on every call. A missing or non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(
			ResSystem.getConfig().getProperty(
				"Server Connection",
				"messageLengthSize"));
	}

	/**
	 * Reads the binary length header and returns the length of the rest of the message.
	 */
	public int receiveMessageLength(InputStream inStream)
		throws IOException, TransactionReadException {
		int messageLength;
		byte[] lengthBuffer = new byte[messageLengthSize()];
		int nBytesRead = 0;
		for (int i = 0; i < messageLengthSize(); i++) {
			// Reads one byte at a time, so each pass fills exactly slot i. A result of -1 means
			// the peer closed before the header was complete.
			nBytesRead = inStream.read(lengthBuffer, i, 1);
			if (nBytesRead == -1) {
				throw new TransactionReadException(
					"Connection lost",
					lengthBuffer);
			}
		}
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(lengthBuffer));
		// readInt uses the first four bytes. A header shorter than four bytes gives EOFException.
		messageLength = dis.readInt();
		if (messageLength < messageLengthSize()) {
			throw new TransactionReadException(
				"Invalid message length: "
					+ String.valueOf(messageLength));
		}
		// The header value counts the header itself: with size 4, a value of 104 leaves 100 body
		// bytes.
		return messageLength - messageLengthSize();
	}

	/**
	 * 
	 * Sends the length in a packed form.
	 */
	public void sendMessageLength(DataOutputStream outStream, int len)
		throws IOException {
		// Always writes four bytes, big-endian, whatever messageLengthSize returns.
		outStream.writeInt(len);
	}

}
