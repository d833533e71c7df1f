package com.zalroren.ua.adapter.connectors.tech.telnet;

import com.zalroren.base.util.StringFunctions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.SocketException;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetConnector implements ITelnetConnector {
	private TelnetClient telnetClient = null;

	private InputStream inputStream;

	/** Decodes inputStream with the encoding; kept for the connection, as it reads ahead. */
	private Reader reader;

	private OutputStream outputStream;

	private String encoding = null;

	private long timeout = 30 * 1000;

	private String loginPrompt = "";

	private String passwordPrompt = "";

	private String loginErrorPrompt = null;

	private String prompt = "";

	private Filter filter;

	/**
	 * @return the filter
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * @param filter the filter to set
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * @return the prompt
	 */
	public String getPrompt() {
		return prompt;
	}

	/**
	 * @param prompt the prompt to set
	 */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public String getLoginPrompt() {
		return loginPrompt;
	}

	public void setLoginPrompt(String loginPrompt) {
		this.loginPrompt = loginPrompt;
	}

	public String getPwdPrompt() {
		return passwordPrompt;
	}

	public void setPwdPrompt(String passwordPrompt) {
		this.passwordPrompt = passwordPrompt;
	}

	/**
	 * Default constructor.
	 * 
	 */
	public TelnetConnector() {
		telnetClient = new TelnetClient();
	}

	/**
	 * Initialize the connection to specified host with the default 23 port.
	 * 
	 * @param hostname
	 *            Host name to connect to.
	 * @throws TelnetException
	 *             If there is some exceptions.
	 */
	public TelnetConnector(String hostname) throws TelnetException {
		this(hostname, 23);
	}

	/**
	 * Initialize the connection to specified host and port.<br>
	 * 
	 * @param hostname
	 *            Host name to connect to.
	 * @param port
	 *            Port which to connect to.
	 * 
	 */
	public TelnetConnector(String hostname, int port) throws TelnetException {
		this(hostname, port, null);
	}

	public TelnetConnector(String hostname, int port, String encoding)
			throws TelnetException {
		telnetClient = new TelnetClient();
		connect(hostname, port);
		inputStream = telnetClient.getInputStream();
		outputStream = telnetClient.getOutputStream();
		if (encoding != null) {
			this.encoding = encoding;
		}
	}

	/**
	 * Log on specified host.<br>
	 * 
	 * @param username
	 *            The name of user who login on the host.
	 * @param password
	 *            The password of user who login on the host,it could be null at
	 *            some time.
	 * @throws TelnetException
	 *             If there is some exceptions.
	 */
	public void login(String username, String password)
			throws TelnetException {
		if (username == null || username.equals("")) {
			throw new TelnetException(TelnetException.TELNET_USER_MISSED, "missed user.");
		}
		if (filter == null) {
			throw new TelnetException(TelnetException.TELNET_FILTER_UNFOUND_ERROR, "filter class is not found.");
		}
		if (password == null) {
			password = "";
		}
		try {
			readUntil(loginPrompt, null);
		} catch (TelnetException e) {
			throw new TelnetException(TelnetException.TELNET_LONGIN_ERROR, "wait login prompt failure.");
		}

		writeln(username);
		try {
			readUntil(passwordPrompt, null);
		} catch (TelnetException e) {
			throw new TelnetException(TelnetException.TELNET_LONGIN_ERROR, "wait password prompt failure");
		}
		writeln(password);
		try {
			readUntil(prompt, loginErrorPrompt);
		} catch (TelnetException e) {
			if (e.getErrorCode() == TelnetException.TELNET_ERROR_PATTERN_MATCHED) {			
				throw new TelnetException(TelnetException.TELNET_LONGIN_ERROR, "Login incorrect .");
			}
			throw e;
		}
	}

	/**
	 * Disconnect the connection with server.
	 * 
	 */
	public void disconnect() throws TelnetException {
		try {
			telnetClient.disconnect();
		} catch (IOException e) {
			throw new TelnetException(TelnetException.TELNET_IO_ERROE, e.getLocalizedMessage());
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Read until expected prompt and error prompt.
	 * 
	 * @param expectedPrompt
	 *            The command line prompt which is expected.
	 * @param errorPrompt
	 *            The prompt which indicates that something is wrong, may be
	 *            null.
	 * @return Command execute result.
	 * @throws TelnetException
	 *             Exceptions in process.
	 */
	public String readUntil(final String expectedPrompt,
			final String errorPrompt) throws TelnetException {
		// reads in a separate thread so the wait can be bounded by the timeout
		class ReadTask implements Runnable {
			private volatile String result;
			private String prompt = expectedPrompt;
			private String errorPattern = errorPrompt;
			private volatile Exception excp = null;

			public String getResult() {
				return result;
			}

			public void setResult(String result) {
				this.result = result;
			}

			public Exception getExcp() {
				return excp;
			}

			public void setExcp(Exception excp) {
				this.excp = excp;
			}

			public void run() {
				StringBuffer sb = new StringBuffer();
				try {
					char lastChar = prompt.charAt(prompt.length() - 1);
					char errorLast = 0;
					if (!StringFunctions.isNullOrEmpty(errorPattern))
						errorLast = errorPattern.charAt(errorPattern.length() - 1);

					int ch;
					if (reader == null)
						reader = encoding == null ? new InputStreamReader(inputStream)
								: new InputStreamReader(inputStream, encoding);
					ch = reader.read();

					while (ch != -1) {
						sb.append((char) ch);
						// deal with errorPrompt
						if (ch == errorLast && errorPattern != null
								&& sb.toString().endsWith(errorPattern)) {
							excp = new TelnetException(TelnetException.TELNET_ERROR_PATTERN_MATCHED,
									"error pattern is matched.");
							return;
						}
						// deal with prompt.
						if (ch == lastChar && sb.toString().endsWith(prompt)) {
							if (getFilter() != null) {
								result = getFilter().filter(sb.toString());
							} else {
								result = sb.toString();
							}
							return;
						}
						ch = reader.read();
					}
					excp = new IOException("connection closed before the prompt.");
				} catch (Exception e) {
					excp = e;
					return;
				}
			}

			public void destroy() {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		ReadTask r = new ReadTask();
		Thread t = new Thread(r);
		t.start();
		try {
			t.join(timeout);
		} catch (InterruptedException e1) {
			throw new TelnetException(103, e1.getLocalizedMessage());
		}
		if (r.getExcp() != null) {
			if (r.getExcp() instanceof TelnetException)
				throw (TelnetException) r.getExcp();
			else
				throw new TelnetException(TelnetException.TELNET_THREAD_ERROE, r.getExcp()
						.getLocalizedMessage());
		} else if (r.getResult() != null) {
			return r.getResult();
		} else {
			r.destroy();
			throw new TelnetException(TelnetException.TELNET_TIMEOUT_ERROR, "execute command timeout.");
		}
	}

	/**
	 * Write string an '\r\n' to server. Uses the configured encoding, or the
	 * platform default if none is set.
	 * 
	 * @param value
	 *            The writing string.
	 * @throws TelnetException
	 *             If there is some exceptions.
	 */
	public void writeln(String value) throws TelnetException {
		try {
			if (encoding == null) {
				outputStream.write(value.getBytes());
			} else {
				outputStream.write(value.getBytes(encoding));
			}
			outputStream.write('\r');
			outputStream.write('\n');
			outputStream.flush();
		} catch (IOException e) {
			throw new TelnetException(TelnetException.TELNET_IO_ERROE, e.getLocalizedMessage());
		}
	}

	public long getTimeout() {
		return timeout;
	}

	/**
	 * Default is 30,000ms (half minute).
	 * 
	 * @param timeout
	 *            Time to wait for a response.The units are ms
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void connect(String hostname, int port) throws TelnetException {
		try {
			telnetClient.connect(hostname, port);
			inputStream = telnetClient.getInputStream();
			reader = null;
			outputStream = telnetClient.getOutputStream();
		} catch (SocketException e) {
			throw new TelnetException(TelnetException.TELNET_SOCKET_ERROR, e.getLocalizedMessage());
		} catch (IOException e) {
			throw new TelnetException(TelnetException.TELNET_IO_ERROE, e.getLocalizedMessage());
		}
	}

	/**
	 * @return the loginErrorPrompt
	 */
	public String getLoginErrorPrompt() {
		return loginErrorPrompt;
	}

	/**
	 * @param loginErrorPrompt
	 *            the loginErrorPrompt to set
	 */
	public void setLoginErrorPrompt(String loginErrorPrompt) {
		this.loginErrorPrompt = loginErrorPrompt;
	}
}
