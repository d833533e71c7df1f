/*
 * Base for brokers that move files over FTP. getConnection() reads the host, the port (21 if
 * unset), the user and an encrypted password from the "Server Connection" configuration. It then
 * logs in, switches to binary mode and changes into the subclass's remote directory. The return
 * code is only stored and read back through the CommunicationBroker hooks, and
 * checkResponseCodeForErrors turns any code other than 0 into a keyed error.
 */
package com.zalroren.ua.adapter.connectors.tech.ftp;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.util.DESEncryption;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.ua.adapter.common.AdapterConstants;
import com.zalroren.ua.adapter.connectors.tech.CommunicationBroker;
import com.zalroren.ua.adapter.connectors.tech.IBroker;

public abstract class FTPBroker extends CommunicationBroker implements IBroker, AdapterConstants {

	public String SOCKET_ERROR_PREFIX = "FTP-";

	private static final int SUCCESS_CODE = 0;

	private String returnCode;

	@Override
	protected String getReturnCode() {
		return this.returnCode;
	}

	@Override
	protected TransactionProcessingException createAppProcessingException(String errMsg) {

		return createException(new ErrorStatus(errMsg));
	}

	@Override
	protected void setReturnCode(String newReturnCode) {
		this.returnCode = newReturnCode;
	}

	@Override
	public String getConnectionType() {
		return ResSystem.getConfig().getProperty("Adapter Environment", "Category");
	}

	protected abstract String getRemoteFileDir();

	protected abstract String getLocalFilePath();

	public String gotoFilePath() {
		return getRemoteFileDir();
	}

	protected String getPWDKey() {
		// The decryption key comes from configuration, with a built-in fallback when PasswdKey is
		// not set.
		return ResSystem.getConfig().getProperty("Adapter Environment", "PasswdKey", "1111111111111111");
	}

	public String getPassword() {
		String pwd = ResSystem.getConfig().getProperty("Server Connection", "Password", "");
		// An absent password arrives as "" and is returned unchanged; only a non-empty value is
		// decrypted.
		if (!StringFunctions.isNullOrEmpty(pwd)) {
			return DESEncryption.unencrypt16(pwd, getPWDKey());
		}
		return pwd;
	}

	protected FTPConnection getConnection() throws FtpException {
		FTPConnection connection = new FTPConnection();
		// 创建连接
		connection.createFtpConnection(
			ResSystem.getConfig().getProperty("Server Connection", "HostName"),
			ResSystem.getConfig().getIntegerProperty("Server Connection", "PortNumber", 21), ResSystem
				.getConfig().getProperty("Server Connection", "User"), getPassword());
		try {
			// 登录ftp server
			connection.login();
			// 文件传输类型
			connection.setBinary();
			// 跳转到文件位置
			if (!StringFunctions.isNullOrEmpty(gotoFilePath())) {
				connection.cd(gotoFilePath());
			}
		} catch (FtpException e) {
			// This closes the socket if connect had succeeded and then rethrows the original
			// error; on success the caller holds the logged-in connection and must quit() it.
			connection.quit();
			throw e;
		}
		return connection;
	}

	protected void checkResponseCodeForErrors(String returnCode) {
		if (Integer.parseInt(returnCode) == SUCCESS_CODE) {
			return;
		}

		// For example, code "3" gives the key "APP-3".
		throw createException(new ErrorStatus("Error response from connected server.")
			.asKeyedErrorStatus("APP-" + returnCode));
	}

}
