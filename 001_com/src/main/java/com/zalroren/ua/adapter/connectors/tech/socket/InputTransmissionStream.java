package com.zalroren.ua.adapter.connectors.tech.socket;

import com.zalroren.base.core.ResSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputTransmissionStream. Reads messages from an input stream.
 *
 */
public class InputTransmissionStream {

	InputStream in;

	/**
	 * Constructor.
	 */
	public InputTransmissionStream(InputStream in) {
		this.in = in;
	}

	/**
	 * Closes the opened streams.
	 */
	public void close() throws IOException {
		in.close();
	}

	/**
	 * Receives incoming data from an open stream.
	 * This assumes synchronized relationship between send and Recieve.
	 */
	public byte[] receiveMessageBytes(MessageLengthHandlerInterface messageLengthHandler)
		throws IOException, TransactionReadException {
		byte[] rawBytes = null;
		if (messageLengthHandler.messageLengthSize() > 0) {
			int messageLength = messageLengthHandler.receiveMessageLength(in);
			
			ResSystem.getLog().note("the message length :"+ messageLength);
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			for (int i = 0; i < messageLength; i++) {

				// Reads exactly messageLength bytes. A length of 0 returns an empty array without
				// reading.
				int nextByte = in.read();
				if (nextByte == -1) {
					// The bytes read so far travel with the exception for diagnosis.
					throw new TransactionReadException(
						"Could only read "
							+ i
							+ " bytes of the Data. Expecting "
							+ String.valueOf(messageLength),
						received.toByteArray());
				}
				received.write(nextByte);

			}
			rawBytes = received.toByteArray();
		} else { //no protocol header, just read till end.
			// With no header the message ends only when the peer closes its side, so this blocks
			// until end of stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read;
			while ((read = in.read()) != -1) {
				out.write(read);
			}
			rawBytes = out.toByteArray();
		}
		return rawBytes;
	}
}
