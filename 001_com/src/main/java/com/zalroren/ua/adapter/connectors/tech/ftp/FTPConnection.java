/*
 * Thin wrapper over the JDK's sun.net.ftp.FtpClient that keeps connection settings and maps
 * library failures to FtpException codes. One of the createFtpConnection overloads must run first,
 * because every other method goes through the client it creates. login() then connects and
 * authenticates, after which cd, setBinary/setAscii, fget and fput work on the session and quit()
 * closes it. The stream fields remember the last stream opened by fget or fput so that
 * closeInputStream and closeOutputStream can close it.
 */
package com.zalroren.ua.adapter.connectors.tech.ftp;

import com.zalroren.base.util.StringFunctions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import sun.net.ftp.FtpClient;

public class FTPConnection {

	private FtpClient ftpClient;

	private String host;

	private String user;

	private String password;

	/**
	 * 0 means unset, in which case login() connects on FtpClient.defaultPort().
	 */
	private int port = 0;

	/**
	 * This holds only the latest stream, so a second fget before closeInputStream replaces the
	 * reference to the first.
	 */
	private InputStream inputStream = null;

	private OutputStream outputStream = null;

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Host, user and port stay unset; set them through the setters before login(), or it fails
	 * with MISSED_HOST or MISSED_USER.
	 */
	public void createFtpConnection() {
		this.ftpClient = FtpClient.create();
	}

	public void createFtpConnection(String aHost, String aUser, String aPassword) {
		this.ftpClient = FtpClient.create();
		this.host = aHost;
		this.user = aUser;
		this.password = aPassword;
	}

	public void createFtpConnection(String aHost, int portNumber, String aUser, String aPassword) {
		this.ftpClient = FtpClient.create();
		this.host = aHost;
		this.user = aUser;
		this.password = aPassword;
		this.port = portNumber;
	}

	protected FtpClient getFtpClient() {
		return ftpClient;
	}

	public void cd(String aPath) throws FtpException {
		// This is checked first, so cd on a closed or never-connected client reports
		// FTP_CONNECTION_NOT_KEEPING rather than a library error.
		if (getFtpClient().isConnected()) {
			try {
				getFtpClient().changeDirectory(aPath);
			} catch (Exception e) {
				throw new FtpException(e.getLocalizedMessage(), FtpException.THE_PATH_INVALIDATION);
			}
		} else {
			throw new FtpException("ftp server is closed, can not response you 'cd' command.", FtpException.FTP_CONNECTION_NOT_KEEPING);
		}
	}

	public void setBinary() {
		// Failures are ignored, so the session keeps whatever transfer type it had.
		try {
			getFtpClient().setBinaryType();
		} catch (Exception e) {
		}
	}

	public void setAscii() {
		try {
			getFtpClient().setAsciiType();
		} catch (Exception e) {
		}
	}

	public DataInputStream fget(String aFileName) throws FtpException {

		try {
			inputStream = getFtpClient().getFileStream(aFileName);
			return new DataInputStream(inputStream);
		} catch (Exception e) {
			throw new FtpException(e.getLocalizedMessage(), FtpException.GET_FILE_ERROR);
		}
	}

	public void closeInputStream() throws FtpException {
		try {
			inputStream.close();
		} catch (IOException e) {
			throw new FtpException(e.getLocalizedMessage(), FtpException.GET_FILE_ERROR);

		}
	}

	public void closeOutputStream() throws FtpException {
		try {
			outputStream.close();
		} catch (IOException e) {
			throw new FtpException(e.getLocalizedMessage(), FtpException.PUT_FILE_ERROR);

		}
	}

	public DataOutputStream fput(String aFileName) throws FtpException {
		try {
			// The caller writes through the returned wrapper and then calls closeOutputStream,
			// which closes this underlying stream.
			outputStream = getFtpClient().putFileStream(aFileName);
			return new DataOutputStream(outputStream);
		} catch (Exception e) {
			throw new FtpException(e.getLocalizedMessage(), FtpException.PUT_FILE_ERROR);
		}
	}

	public void login() throws FtpException {

		// Host and user are checked before any network call, so missing settings fail with 208 or
		// 207 without connecting.
		if (StringFunctions.isNullOrEmpty(this.getHost())) {
			throw new FtpException("ftp server host missed!", FtpException.MISSED_HOST);
		}
		if (StringFunctions.isNullOrEmpty(this.getUser())) {
			throw new FtpException("longin user missed!", FtpException.MISSED_USER);
		}

		try {
			if (this.getPort() == 0) {
				getFtpClient().connect(new InetSocketAddress(this.getHost(), FtpClient.defaultPort()));
			} else {
				getFtpClient().connect(new InetSocketAddress(this.getHost(), this.getPort()));
			}
		} catch (Exception e) {
			// Connect failures get code 209 and login failures get code 210, so callers can tell
			// an unreachable server from rejected credentials.
			throw new FtpException(e.getLocalizedMessage(), FtpException.CONNECT_FTP_SERVER_FAILED);
		}

		try {
			// A null password makes toCharArray throw inside this try, so it also surfaces as
			// LOGIN_FTP_SERVER_ERROR.
			getFtpClient().login(this.getUser(), this.getPassword().toCharArray());
		} catch (Exception e) {
			throw new FtpException(e.getLocalizedMessage(), FtpException.LOGIN_FTP_SERVER_ERROR);
		}

	}

	public void quit() throws FtpException {
		// A client that is not connected is left alone, so quit() after a failed connect does
		// nothing.
		if (getFtpClient().isConnected()) {
			try {
				getFtpClient().close();
			} catch (IOException e) {
				throw new FtpException(e.getLocalizedMessage(), FtpException.QUIT_FTP_SERVER_ERROR);
			}
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
