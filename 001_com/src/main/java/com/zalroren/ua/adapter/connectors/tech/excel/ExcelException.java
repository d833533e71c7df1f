/*
 * Exception raised by the Excel broker with one of the BOOK_* codes below; the code is passed to
 * DataException with the message and is also kept in errCode.
 */
package com.zalroren.ua.adapter.connectors.tech.excel;

import com.zalroren.base.exceptions.DataException;

public class ExcelException extends DataException {
	private static final long serialVersionUID = 7754623173922702571L;
	public String EXCEL_ERROR_PREFIX = "EXCEL-";
	public static final int BOOK_INIT_ERROR = 100;
	public static final int BOOK_FILE_ERROR = 101;
	public static final int BOOK_READ_ERROR = 102;
	/**
	 * @param errCode error number
	 */
	public ExcelException(int errCode, String message) {
		super(message, errCode);
		this.errCode = errCode;
	}

	protected int errCode;

	

}
