package com.zalroren.ua.adapter.connectors.tech.socket;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MessageLengthHandlerInterface
 *
 */
public interface MessageLengthHandlerInterface {

	/**
	 * Accessor for the header size in terms of number of characters.
	 * @return int the size of the message 'length' header.
	 */
	int messageLengthSize();

	/**
	 * Reads the message header that should precede the message and returns the content length of the message
	 * Assumes that the functions reads the entire length header from the stream.
	 * @return int the length of the message (sans the header);
	 * @throws IOException if it has a problem reading from the stream
	 * @throws TransactionReadException if it cannot read the data from the stream
	 */
	int receiveMessageLength(InputStream inStream)
		throws IOException, TransactionReadException;

	/**
	 * Sends the size of the message in a header that precedes the message.
	 * Assumes that the functions writes the entire length header to the stream.
	 * Caller sould call 'flush'
	 * @param messageLength the length of the message
	 * @throws IOException if it cannot write to the stream.
	 */
	void sendMessageLength(DataOutputStream outStream, int messageLength)
		throws IOException;

}
