package com.zalroren.ua.adapter.connectors.tech.ftp;

import com.zalroren.ua.adapter.exceptions.DataException;

/**
 * Raised by FTPConnection with one of the codes 207 to 215, one code per failing FTP step.
 */
public class FtpException extends DataException {

	/**
	 * ftp server的详细信息见RFC959
	 * 
	 * 行为异常，不满足前提条件 207 FTP缺少登陆用户名参数异常 208 FTP server host参数缺失 209 FTP 连接失败 210 FTP登陆失败异常
	 * 211 FTP退出ftp server失败 212 FTP连接没有保持 213 FTP desc file路径无效 214 FTP 读文件异常 215 FTP写
	 * 入文件异常
	 */
	private static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright final Sample Vendor Inc, 2008, 2010";

	/**
	 * serialVersionUID long
	 */
	private static final long serialVersionUID = -5495615156584215204L;

	public static final int MISSED_USER = 207;

	public static final int MISSED_HOST = 208;

	public static final int CONNECT_FTP_SERVER_FAILED = 209;

	public static final int LOGIN_FTP_SERVER_ERROR = 210;

	public static final int QUIT_FTP_SERVER_ERROR = 211;

	public static final int FTP_CONNECTION_NOT_KEEPING = 212;

	public static final int THE_PATH_INVALIDATION = 213;

	public static final int GET_FILE_ERROR = 214;

	public static final int PUT_FILE_ERROR = 215;

	/**
	 * Private, so every instance must carry a message and a code.
	 */
	private FtpException() {
		super();
	}

	public FtpException(String aErrString, int aNumber) {
		super(aErrString, aNumber);
	}

	/**
	 * @return Returns the copyright.
	 */
	public static String getCopyright() {
		return copyright;
	}
}
