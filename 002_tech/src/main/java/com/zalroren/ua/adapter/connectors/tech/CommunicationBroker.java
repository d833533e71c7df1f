package com.zalroren.ua.adapter.connectors.tech;

import com.zalroren.base.comm.transaction.TransactionBroker;
import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.soa.message.castormodels.base.Record;
import com.zalroren.ua.adapter.exceptions.TransformException;
import com.zalroren.ua.adapter.framework.processor.SOARequest;
import com.zalroren.ua.adapter.framework.processor.SOAResponse;
import com.zalroren.ua.adapter.framework.processor.TransformManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public abstract class CommunicationBroker extends TransactionBroker implements
		IBroker {
	private byte[] dataBytes;

	private String returnCode;

	public static final int SUCCESS_CODE = 0;

	protected abstract void checkResponseCodeForErrors(String responseCode);

	protected abstract Record createRequestRecord(String message)
			throws MarshalException, ValidationException;

	protected abstract Record createResponseRecord(byte[] message)
			throws IOException, TransactionParsingException;

	protected abstract void setFields(SOARequest message)
			throws TransformException, MarshalException, ValidationException;

	protected abstract void processFields(byte[] buffer,
			SOAResponse soaResponse) throws TransactionParsingException,
			TransformException, MarshalException, ValidationException;

	/**
	 * Determines if the message to be used in this connector has delimiters
	 * between fields in the body of the message.
	 * 
	 * @return boolean true if record fields are separated by delimiters;
	 *         otherwise false.
	 */
	protected boolean hasDelimiter() {
		return true;
	}

	/**
	 * Creates a TransactionProcessingException.
	 * 
	 * @param errMsg
	 *            String message describing the error that occurred
	 * @return TransactionProcessingException
	 */
	protected TransactionProcessingException createGenericException(
			String errMsg) {
		return createException(new ErrorStatus(errMsg));
	}

	/**
	 * Creates a TransactionProcessingException.
	 * 
	 * @param errMsg
	 *            String message describing the error that occurred
	 * @param errCode
	 *            String error code to be used when identifying this exception
	 * @return TransactionProcessingException
	 */
	protected TransactionProcessingException createGenericException(
			String errMsg, String errCode) {
		return createException(new ErrorStatus(errMsg)
				.asKeyedErrorStatus(errCode));
	}

	/**
	 * Performs the data transformation for specified business object.
	 * 
	 * @param mappingFile
	 *            String
	 * @param payload
	 *            String
	 * @return String transformed data.
	 * @throws TransformException
	 */
	protected String doTransform(String mappingFile, String payload)
			throws TransformException {
		return TransformManager.transform(mappingFile, payload);
	}

	/**
	 * Method to provide access to the dataBytes variable. This variable is used
	 * to store the bytes received in response.
	 * 
	 * @return byte array, returns the bytes in the response
	 */
	protected byte[] getDataBytes() {
		return dataBytes;
	}

	/**
	 * Fetches the return code from after the data has been received and
	 * processed.
	 * 
	 * @return String, the return code of the transaction
	 */
	protected String getReturnCode() {
		return returnCode;
	}

	/**
	 * Set data bytes used throughout the adapter.
	 * 
	 * @param newValue
	 *            , byte of data used across the entire adapter
	 */
	protected void setDataBytes(byte[] newValue) {
		this.dataBytes = newValue;
	}

	/**
	 * Set the return code for the transaction.
	 * 
	 * @param newCode
	 *            , the return code received back from the current transaction.
	 */
	protected void setReturnCode(String newCode) {
		this.returnCode = newCode;
	}

	/**
	 * Reads one byte from the input stream. Optionally reads a delimiter
	 * after it as specified via the boolean hasDelimiter().
	 * 
	 * @param inputStream
	 *            DataInputStream to read a byte from
	 * @return byte integer type being returned
	 * @throws IOException
	 *             on stream error
	 */
	protected byte readByteWithDelimiter(DataInputStream inputStream)
			throws IOException {
		byte by = inputStream.readByte();
		if (hasDelimiter()) {
			inputStream.readByte();
		}
		return by;
	}

	/**
	 * Reads length bytes from inputStream, then a delimiter if
	 * hasDelimiter() is true.
	 * 
	 * @param inputStream
	 *            System input stream
	 * @param length
	 *            number of bytes to read from stream
	 * @return byte array
	 * @throws IOException
	 *             on stream error
	 */
	protected byte[] readBytesWithDelimiter(DataInputStream inputStream,
			int length) throws IOException {
		byte[] bytes = new byte[length];
		inputStream.read(bytes);
		if (hasDelimiter()) {
			inputStream.readByte();
		}
		return bytes;
	}

	/**
	 * Reads length bytes from inputStream, then a delimiter if
	 * hasDelimiter() is true, and returns them as a String with null
	 * characters removed.
	 * 
	 * @param inputStream
	 *            System input stream
	 * @param length
	 *            number of bytes to read from stream
	 * @return String read from stream
	 * @throws IOException
	 *             on stream error
	 */
	protected String readStringWithDelimiter(DataInputStream inputStream,
			int length) throws IOException {
		byte[] bytes = new byte[length];
		inputStream.read(bytes);
		if (hasDelimiter()) {
			inputStream.readByte();
		}
		return StringFunctions.removeAll(new String(bytes), '\u0000');
	}

	/**
	 * Writes aString padded with blanks to the given length, or only blanks
	 * when aString is null. Optionally writes a delimiter as specified.
	 * 
	 * @param outputStream
	 *            DataOutputStream to write the string to
	 * @param aString
	 *            String to be written
	 * @param length
	 *            int length to be written
	 * @throws IOException
	 *             on stream error
	 */
	protected void writeStringWithDelimiter(DataOutputStream outputStream,
			String aString, int length) throws IOException {
		if (aString == null) {
			// fill with blanks
			for (int i = 0; i < length; i++) {
				outputStream.writeByte(' ');
			}
			if (hasDelimiter()) {
				outputStream.writeByte(0);
			}
			return;
		}

		outputStream.writeBytes(StringFunctions.padLeft(aString, ' ', length
				- aString.length()));
		if (hasDelimiter()) {
			outputStream.writeByte(0);
		}
	}

	/**
	 * Writes aString to outputStream. Optionally writes a delimiter as
	 * specified.
	 * 
	 * @param outputStream
	 *            DataOutputStream to write the string to
	 * @param aString
	 *            String to be written
	 * @throws IOException
	 *             on stream error
	 */
	protected void writeStringWithDelimiter(DataOutputStream outputStream,
			String aString) throws IOException {
		outputStream.writeBytes(aString);
		if (hasDelimiter()) {
			outputStream.writeByte(0);
		}
	}

	/**
	 * Writes one byte to the output stream, followed by a blank separator if
	 * hasDelimiter() is true.
	 * 
	 * @param outputStream
	 *            , DataOutputStream object
	 * @param aByte
	 *            , the byte value to write
	 * @throws IOException
	 *             on stream error
	 */
	protected void writeByteWithSeparator(DataOutputStream outputStream,
			byte aByte) throws IOException {
		outputStream.write(aByte);
		if (hasDelimiter()) {
			outputStream.writeByte(32);
		}
	}

	/**
	 * Method to write a byte array to an output stream. The byte array will be
	 * written with or without a delimiter depending on if the delimiter is
	 * turned on or off.
	 * 
	 * @param outputStream
	 *            , DataOutputStream object
	 * @param aByte
	 *            , the byte array to write
	 * @throws IOException
	 *             , on stream error
	 */
	protected void writeBytesWithSeparator(DataOutputStream outputStream,
			byte[] aByte) throws IOException {
		outputStream.write(aByte);
		if (hasDelimiter()) {
			outputStream.writeByte(32);
		}
	}

	/**
	 * Method to write a byte array to an output stream. The byte array will be
	 * written with or without a delimiter depending on if the delimiter is
	 * turned on or off.
	 * 
	 * @param outputStream
	 *            , DataOutputStream object
	 * @param aByte
	 *            , byte array to write
	 * @param length
	 *            , desired length of the array
	 * @throws IOException
	 *             , on stream error
	 */
	protected void writeBytesWithSeparator(DataOutputStream outputStream,
			byte[] aByte, int length) throws IOException {
		if (aByte != null) {
			outputStream.write(aByte);

			// fill up with blanks
			for (int i = 0; i < length - aByte.length; i++) {
				outputStream.writeByte(' ');
			}
			if (hasDelimiter()) {
				outputStream.writeByte(32);
			}
		} else {
			// fill up with blanks
			for (int i = 0; i < length; i++) {
				outputStream.writeByte(' ');
			}
			if (hasDelimiter()) {
				outputStream.writeByte(32);
			}
		}
	}
}
