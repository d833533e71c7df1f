/*
 * Drives one TongEasy exchange for a transaction whose details come from a subclass: connect type,
 * process id, transaction code, receiver container name and request bytes. sendReceive uses a new
 * synchronous connection per call and send uses a new asynchronous one. convSendReceive keeps one
 * conversation connection in a field, so a conversation can span calls. Every Tong error becomes a
 * TransactionProcessingException with its own key. "about to send" and "received response" events
 * are signalled around each exchange.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.ua.adapter.common.AdapterConstants;
import com.zalroren.ua.adapter.connectors.tech.CommunicationBroker;
import com.zalroren.ua.adapter.exceptions.TransformException;
import com.zalroren.ua.adapter.framework.processor.SOARequest;
import com.zalroren.ua.adapter.framework.processor.SOAResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public abstract class TongEasyBroker extends CommunicationBroker implements
		AdapterConstants, TongEasyConstants {
	/**
	 * Passed as the file name on every request. When empty, no file is attached, because the
	 * connections attach one only when the length is above zero. Names accumulate until
	 * initFileNameBuff resets it.
	 */
	private StringBuffer fileNameBuff = new StringBuffer();

	/**
	 * Created on the first convSendReceive and reused afterwards. The connection's own flag
	 * decides whether a new conversation begins.
	 */
	private TongEasyConnection conversationConn = null;

	/**
	 * Must equal one of the three TongEasyConstants values. Any other value makes getConnection
	 * return null, and the calling method then fails with a NullPointerException that is not
	 * mapped.
	 */
	protected abstract String getConnectType();

	/**
	 * Used as the appId for TEAppLogin.
	 */
	public abstract int getProcessId();

	/**
	 * Sent as OptCode and also used in saved file names.
	 */
	public abstract String getTranscode();

	// 对方容器名。
	public abstract String getCntName();

	public abstract boolean isSendFile();

	protected boolean hasDelimiter() {
		return false;
	}

	/**
	 * Writes getDataBytes to a new file under TongFilesDir named SelfName_transcode_millis.txt. It
	 * returns only the file name, not the path. On any I/O error it prints the stack trace and
	 * returns null.
	 */
	protected String saveRequestBytesToFile() {
		try {
			// 保存数据的文件
			String tongFilesDir = ResSystem.getConfig().getProperty(
					"Server Connection", "TongFilesDir");
			String selfName = ResSystem.getConfig().getProperty(
					"Server Connection", "SelfName");
			// Reads the configured directory's ISO-8859-1 bytes as GBK, so a path read as Latin-1
			// text comes back with its intended characters.
			tongFilesDir = new String(tongFilesDir.getBytes("iso8859-1"),
			"GBK");
			File file = new File(tongFilesDir + File.separator + selfName + "_"
					+ getTranscode() + "_" + System.currentTimeMillis() + ".txt");
			// createNewFile returns false when the name exists. The fallback then adds one to the
			// time, so ..._1000.txt becomes ..._1001.txt. That second name is not checked, and
			// append mode adds to any file already there.
			if (!file.createNewFile()) {
				file = new File(tongFilesDir + File.separator + selfName + "_"
						+ getTranscode() + "_"
						+ (System.currentTimeMillis() + 1) + ".txt");
			}
			FileOutputStream out = new FileOutputStream(file, true);
			out.write(getDataBytes());
			out.close();
			return file.getName();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends a name with a leading "-" when start is true and "+" otherwise, with no separator.
	 * For example, ("a.txt", true) then ("b.txt", false) gives "-a.txt+b.txt".
	 */
	protected void sendFile(String fileName,boolean start) {
		if(start){
			fileNameBuff.append("-");
			fileNameBuff.append(fileName);
		}else{
			fileNameBuff.append("+");
			fileNameBuff.append(fileName);	
		};
	}
	/**
	 * Call this between requests, or earlier names are sent again.
	 */
	protected void initFileNameBuff() {
		 fileNameBuff = new StringBuffer();
	}

	protected void setFields(SOARequest request) throws TransformException,
			MarshalException, ValidationException {

	}

	protected void processFields(byte[] data, SOAResponse response)
			throws TransactionParsingException, MarshalException,
			ValidationException, TransformException {

	}

	/**
	 * "0" returns at once. "12" throws with key APP-12, and "007" parses to 7 and throws with key
	 * APP-007. Text that is not a number throws NumberFormatException before any mapping.
	 */
	protected void checkResponseCodeForErrors(String responseCode) {
		int ret = Integer.parseInt(responseCode);
		if (ret == 0) {
			return;
		}
		ErrorStatus error = new ErrorStatus(
				"Error response from connected server.")
				.asKeyedErrorStatus("APP-" + responseCode);

		throw createException(error);
	}

	/**
	 * Returns a new connection on each call, chosen by exact, case-sensitive match. The result is
	 * null for an unknown type.
	 */
	protected TongEasyConnection getConnection() {
		TongEasyConnection conn = null;
		String connectType = getConnectType();
		if (connectType.equals(ASYN_TYPE)) {
			conn = new AsynchronousTongEasyConnection();
		} else if (connectType.equals(SYN_TYPE)) {
			conn = new SynchronousTongEasyConnection();
		} else if (connectType.equals(CONV_TYPE)) {
			conn = new ConversationTongEasyConnection();
		}
		return conn;
	}

	/**
	 * Reads the Category entry from config; it does not use getConnectType.
	 */
	public String getConnectionType() {
		return ResSystem.getConfig().getProperty("Adapter Environment",
				"Category");
	}

	protected byte[] sendReceive() throws TransactionProcessingException {
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TongEasyBroker::sendReceive(..)----------------------START.");
		}
		SynchronousTongEasyConnection conn = null;
		byte dataOut[] = null;
		ResSystem.getEvents().signalEvent("TxBroker about to send", this,
				getDataBytes());
		try {
			// The cast needs the connect type to be Synchronous. Otherwise a ClassCastException
			// escapes unmapped.
			conn = (SynchronousTongEasyConnection) getConnection();
			dataOut = conn.sendAndReceive(getProcessId(), getTranscode(),
					getCntName(), fileNameBuff.toString(), getDataBytes());
		} catch (TongSendException e) {
			// The message may be null when the error code has no text in its table.
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_SEND"), this);
		} catch (TongLoginException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_LOGIN"), this);
		} catch (TongOpenException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_OPEN"), this);
		} catch (TongLogoutException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_LOGOUT"), this);
		} catch (TongCloseException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_CLOSE"), this);
		}
		ResSystem.getEvents().signalEvent("TxBroker received response", this,
				dataOut);
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TongEasyBroker::sendReceive(..)----------------------END.");
		}
		return dataOut;
	}

	protected void send() throws TransactionProcessingException {
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TongEasyBroker::send(..)----------------------START.");
		}
		ResSystem.getEvents().signalEvent("TxBroker about to send", this,
				getDataBytes());
		AsynchronousTongEasyConnection conn = null;
		try {
			// The cast needs the connect type to be Asynchronous.
			conn = (AsynchronousTongEasyConnection) getConnection();
			conn.send(getProcessId(), getTranscode(), getCntName(),
					fileNameBuff.toString(), getDataBytes());
		} catch (TongSendException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_SEND"), this);
		} catch (TongLoginException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_LOGIN"), this);
		} catch (TongOpenException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_OPEN"), this);
		} catch (TongLogoutException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_LOGOUT"), this);
		}
		// There is no reply on this path, so the response event carries the request bytes.
		ResSystem.getEvents().signalEvent("TxBroker received response", this,
				getDataBytes());
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TongEasyBroker::send(..)----------------------END.");
		}
	}

	protected byte[] convSendReceive(boolean closeAfter) throws TransactionProcessingException {
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TongEasyBroker::convSendReceive(..)----------------------START.");
		}
		byte dataOut[] = null;
		ResSystem.getEvents().signalEvent("TxBroker about to send", this,
				getDataBytes());
		try {
			 // The cast needs the connect type to be Conversation. The field keeps the first
			 // connection for every later call on this broker.
			 if (conversationConn == null) conversationConn = (ConversationTongEasyConnection)getConnection();
			dataOut = ((ConversationTongEasyConnection)conversationConn).convSendReceive(getProcessId(), getTranscode(),
					getCntName(), fileNameBuff.toString(), getDataBytes(),closeAfter);
		} catch (TongConvRecException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_CONV_REC"), this);
		} catch (TongConvSndException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_CONV_SEND"), this);
		} catch (TongConvOpenException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_CONV_OPEN"), this);
		} catch (TongConvCloseException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_CONV_CLOSE"), this);
		} catch (TongLoginException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_LOGIN"), this);
		} catch (TongLogoutException e) {
			throw new TransactionProcessingException(new ErrorStatus(e.getMessage())
					.asKeyedErrorStatus("TONG_LOGOUT"), this);
		} 
		ResSystem.getEvents().signalEvent("TxBroker received response", this,
				dataOut);
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TongEasyBroker::convSendReceive(..)----------------------END.");
		}
		return dataOut;
	}
}
