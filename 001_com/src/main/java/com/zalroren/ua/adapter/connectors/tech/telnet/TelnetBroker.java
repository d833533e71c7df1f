/*
 * Runs commands on a telnet server for an adapter broker. getConnector builds and connects a
 * TelnetConnector from the "Server Connection" configuration section. The execute and batchExecute
 * variants either reuse a connector the caller has already logged in, or open their own session
 * (connect, set filter, log in, send, disconnect). sendReceive does each exchange by writing one
 * line and reading up to the configured prompt. Each TelnetException is rethrown as a
 * TransactionProcessingException keyed "TELNET-" plus its error code.
 */
package com.zalroren.ua.adapter.connectors.tech.telnet;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.base.util.DESEncryption;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.soa.message.castormodels.base.Record;
import com.zalroren.ua.adapter.common.AdapterConstants;
import com.zalroren.ua.adapter.connectors.tech.CommunicationBroker;
import com.zalroren.ua.adapter.exceptions.TransformException;
import com.zalroren.ua.adapter.framework.processor.SOARequest;
import com.zalroren.ua.adapter.framework.processor.SOAResponse;

import java.io.IOException;

import org.castor.util.Base64Decoder;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Telnet Adapter Broker<br>
 * Basicly, it is a Telnet Broker, and do some common tasks.<br>
 * 
 */
public abstract class TelnetBroker extends CommunicationBroker implements
		AdapterConstants, TelnetConstants {

	/**
	 * Returns a socket that is already open, because the TelnetConnector constructor connects at
	 * once; a failed connect surfaces as a TelnetException. The three prompts are stored
	 * Base64-encoded and are decoded here with the platform charset.
	 */
	protected TelnetConnector getConnector() throws TelnetException {

		String _hostName = ResSystem.getConfig().getProperty(
				SERVER_CONNECTION_SECTION, HOST_NAME);
		// The timeout is configured in seconds and converted to milliseconds, so the default 30
		// becomes 30000 ms, which readUntil waits on each read.
		int _time = ResSystem.getConfig().getIntegerProperty(
				SERVER_CONNECTION_SECTION, TIME_OUT, 30) * 1000;
		int _portNumber = ResSystem.getConfig().getIntegerProperty(
				SERVER_CONNECTION_SECTION, PORT_NUMBER, 23);
		String _encoding = ResSystem.getConfig().getProperty(
				SERVER_CONNECTION_SECTION, ENCODING);

		String _prompt = new String(Base64Decoder.decode(ResSystem.getConfig()
				.getProperty(SERVER_CONNECTION_SECTION, PROMPT)));

		String _loginprompt = new String(Base64Decoder.decode(ResSystem
				.getConfig().getProperty(SERVER_CONNECTION_SECTION,
						LOGIN_PROMPT)));

		String _pwdprompt = new String(Base64Decoder.decode(ResSystem
				.getConfig().getProperty(SERVER_CONNECTION_SECTION,
						PASSWORD_PROMPT)));

		TelnetConnector connector = new TelnetConnector(_hostName, _portNumber,
				_encoding);
		connector.setLoginPrompt(_loginprompt);
		connector.setPwdPrompt(_pwdprompt);

		// A missing or empty login error prompt becomes null, so login waits only for the shell
		// prompt.
		String errPrompt = ResSystem.getConfig().getProperty(
				SERVER_CONNECTION_SECTION, LOGIN_ERROR_PROMPT);
		if (!StringFunctions.isNullOrEmpty(errPrompt))
			errPrompt = new String(Base64Decoder.decode(errPrompt));
		else
			errPrompt = null;
		connector.setLoginErrorPrompt(errPrompt);

		connector.setPrompt(_prompt);
		connector.setTimeout(_time);

		return connector;
	}

	/**
	 * Does one exchange on a connector that is already logged in. It writes the request followed
	 * by CR LF, then returns everything read up to and including the prompt, passed through the
	 * connector's filter when one is set. The prompt is decoded again from configuration on each
	 * call rather than taken from the connector. If errorPrompt appears first, readUntil fails
	 * with code 107, reported as key "TELNET-107".
	 */
	protected String sendReceive(TelnetConnector connector, String request,
			String errorPrompt)
			throws TransactionProcessingException {
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TelnetBroker::sendReceive(..) - START.");
		}

		String responseData = null;

		String _prompt = new String(Base64Decoder.decode(ResSystem.getConfig()
				.getProperty(SERVER_CONNECTION_SECTION, PROMPT)));

		try {
			connector.writeln(request);
			responseData = connector.readUntil(_prompt, errorPrompt);
		} catch (TelnetException e) {
			throw new TransactionProcessingException(new ErrorStatus(e
					.getMessage()).asKeyedErrorStatus(TelnetException.TELNET_ERROR_PREFIX + e.errCode),this);
		}

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TelnetBroker::sendReceive(..) - END.");
		}

		return responseData;
	}

	/**
	 * Sends one command over a connector that the caller has already connected and logged in. The
	 * caller keeps ownership of the connector and disconnects it.
	 */
	public String execute(TelnetConnector connector, String request,
			String errorPrompt) {
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TelnetBroker::execute(..) - START.");
		}

		String responseData = null;

		responseData = sendReceive(connector, request, errorPrompt);

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TelnetBroker::execute(..) - END.");
		}

		return responseData;
	}

	/**
	 * Opens a fresh session for a single command: connect, install the filter, log in, send, then
	 * disconnect in finally. The filter must not be null, because login rejects a null filter with
	 * code 105.
	 */
	public String execute(String request, Filter filter, String errorPrompt) {
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TelnetBroker::execute(..) - START.");
		}

		String responseData = null;
		TelnetConnector connector = null;

		String userName = ResSystem.getConfig().getProperty(
				SERVER_CONNECTION_SECTION, USER);
		// The stored password is DES-encrypted and is decrypted with the key from the Adapter
		// Environment section, or with a built-in default key when none is configured.
		String passwdKey = ResSystem.getConfig().getProperty(
				"Adapter Environment", "PasswdKey",
				"1111111111111111");
		String password = DESEncryption.unencrypt16(ResSystem.getConfig()
				.getProperty(SERVER_CONNECTION_SECTION, PASSWORD), passwdKey);
		try {
			// If connecting fails, connector stays null and the finally block skips disconnect.
			connector = this.getConnector();
			connector.setFilter(filter);
			connector.login(userName, password);
			responseData = sendReceive(connector, request, errorPrompt);
		} catch (TelnetException e) {
			throw new TransactionProcessingException(new ErrorStatus(e
					.getMessage()).asKeyedErrorStatus(TelnetException.TELNET_ERROR_PREFIX + e.errCode),this);
		} finally {
			if (connector != null) {
				try {
					connector.disconnect();
				} catch (TelnetException e) {
					throw new TransactionProcessingException(new ErrorStatus(e
							.getMessage()).asKeyedErrorStatus(TelnetException.TELNET_ERROR_PREFIX + e.errCode),this);
				}
			}
		}

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TelnetBroker::execute(..) - END.");
		}

		return responseData;
	}

	/**
	 * Sends the requests in array order over the caller's session, one sendReceive each. The first
	 * failure aborts with an exception, so no partly filled array is returned. An empty array
	 * gives an empty result with no I/O.
	 */
	public String[] batchExecute(TelnetConnector connector,
			String[] request, String errorPrompt) {
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TelnetBroker::batchExecute(..) - START.");
		}

		String[] responseList = new String[request.length];

		for (int i = 0; i < request.length; i++) {
			responseList[i] = sendReceive(connector, request[i], errorPrompt);
		}

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TelnetBroker::batchExecute(..) - END.");
		}

		return responseList;
	}

	/**
	 * Runs every request within a single login session, so later commands run in the same shell as
	 * earlier ones. The session is disconnected once at the end, whether or not a command failed.
	 */
	public String[] batchExecute(String[] request, Filter filter, String errorPrompt) {
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TelnetBroker::batchExecute(..) - START.");
		}

		String[] responseList = new String[request.length];
		TelnetConnector connector = null;

		String userName = ResSystem.getConfig().getProperty(
				SERVER_CONNECTION_SECTION, USER);
		String passwdKey = ResSystem.getConfig().getProperty(
				"Adapter Environment", "PasswdKey",
				"1111111111111111");
		String password = DESEncryption.unencrypt16(ResSystem.getConfig()
				.getProperty(SERVER_CONNECTION_SECTION, PASSWORD), passwdKey);
		try {
			connector = this.getConnector();
			connector.setFilter(filter);
			connector.login(userName, password);
			for (int i = 0; i < request.length; i++) {
				responseList[i] = sendReceive(connector, request[i], errorPrompt);
			}
		} catch (TelnetException e) {
			throw new TransactionProcessingException(new ErrorStatus(e
					.getMessage()).asKeyedErrorStatus(TelnetException.TELNET_ERROR_PREFIX + e.errCode),this);
		} finally {
			try {
				if (connector != null) {
					connector.disconnect();
				}
			} catch (TelnetException e) {
				throw new TransactionProcessingException(new ErrorStatus(e
						.getMessage()).asKeyedErrorStatus(TelnetException.TELNET_ERROR_PREFIX + e.errCode),this);
			}
		}

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("TelnetBroker::batchExecute(..) - END.");
		}

		return responseList;
	}

	@Override
	protected Record createRequestRecord(String xml) throws MarshalException,
			ValidationException {
		return null;
	}

	@Override
	protected Record createResponseRecord(byte[] byteArray)
			throws IOException, TransactionParsingException {
		return null;
	}

	protected void processFields(byte[] request, SOAResponse responseMessage)
			throws TransactionParsingException, TransformException,
			MarshalException, ValidationException {
		
	}

	protected void setFields(SOARequest requestMessage)
			throws TransformException, MarshalException, ValidationException {
		
	}

	@Override
	public boolean isRetryable() {
		return false;
	}

	/**
	 * The connection type comes from the Category property of the Adapter Environment section.
	 */
	@Override
	public String getConnectionType() {

		return ResSystem.getConfig().getProperty("Adapter Environment",
				"Category");
	}

	/**
	 * Only the code "0" passes. Any other numeric code, for example "5", raises the exception from
	 * createException keyed "TELNET-5". A non-numeric code makes Integer.parseInt throw
	 * NumberFormatException instead.
	 */
	@Override
	protected void checkResponseCodeForErrors(String theResponseCode) {
		int code = Integer.parseInt(theResponseCode);
		if (code == 0) {
			return;
		} else {
			throw createException(new ErrorStatus(
					"Error response from connected server.")
					.asKeyedErrorStatus("TELNET-" + theResponseCode));
		}
	}
}
