package com.zalroren.ua.adapter.connectors.tech.socket;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * CharacterLengthHandler
 *
 */
public class CharacterLengthHandler implements MessageLengthHandlerInterface {

	/**
	 * returns the message prefix header length.
	 * returns 0 if no prefix header is used.
	 */
	public int messageLengthSize() {
		return Integer.parseInt(
			ResSystem.getConfig().getProperty(
				"Server Connection",
				"messageLengthSize"));
	}

	/**
	 * Reads the character length header and returns the length of the rest of the message.
	 */
	public int receiveMessageLength(InputStream inStream)
		throws IOException, TransactionReadException {
		int nBytesRead = 0;
		int messageLength;
		byte[] messageLengthBuffer = new byte[messageLengthSize()];
		for (int i = 0; i < messageLengthSize(); i++) {
			nBytesRead = inStream.read(messageLengthBuffer, i, 1);
			if (nBytesRead == -1) {
				throw new TransactionReadException(
					"Connection lost",
					messageLengthBuffer);
			}
		}
		// Decoded with the platform charset. trim drops the padding, so "   120" with size 6 gives
		// 120, which leaves 114 body bytes. Non-digits throw NumberFormatException.
		messageLength = Integer.parseInt(new String(messageLengthBuffer).trim());
		if (messageLength < messageLengthSize()) {
			throw new TransactionReadException(
				"Invalid message length: "
					+ String.valueOf(messageLength));
		}
		return messageLength - messageLengthSize();
	}

	/**
	 * 
	 * Sends the length as left-padded text.
	 */
	public void sendMessageLength(
		DataOutputStream	 outStream,
		int len)
		throws IOException {
		// Left-padded with spaces to messageLengthSize so the reader's trim recovers the number.
		// writeBytes keeps only the low byte of each char.
		outStream.writeBytes(
			StringFunctions.padLeft(
				String.valueOf(len),
				' ',
				messageLengthSize() - String.valueOf(len).length()));
	}
}
