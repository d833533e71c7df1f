package com.zalroren.ua.adapter.connectors.tech.socket;

/**
 * Exception for transaction read errors.
 *
 */
public class TransactionReadException extends Exception {
	private static final long serialVersionUID = -8566859237461983723L;
	public static final int READ_ERROR = 110;

	/**
	 * The bytes read before the failure, kept as the same array passed in. Null when built without
	 * a buffer.
	 */
	private byte[] readBuffer;
	/**
	 * Constructor for TransactionReadException.
	 */
	public TransactionReadException() {
		super();
	}

	/**
	 * Constructor for TransactionReadException.
	 * @param message
	 */
	public TransactionReadException(String message) {
		super(message);
	}
	/**
	 * Constructor for TransactionReadException.
	 * @param message
	 */
	public TransactionReadException(String message, byte[] buffer) {
		super(message);
		setReadBuffer(buffer);
	}

	/**
	 * Returns the readBuffer.
	 */
	public byte[] getReadBuffer() {
		return readBuffer;
	}
	/**
	 * Sets the readBuffer.
	 */
	private void setReadBuffer(byte[] buffer) {
		this.readBuffer = buffer;
	}
}
