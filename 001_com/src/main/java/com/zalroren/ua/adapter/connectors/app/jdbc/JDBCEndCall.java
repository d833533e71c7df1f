package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.ua.adapter.framework.base.Result;

import java.io.Serializable;

/**
 * Names the parent column that receives a procedure's output; a null or empty column means nothing
 * is copied back.
 */
public class JDBCEndCall
	extends Result
	implements Serializable {


	private static final long serialVersionUID = 8726837559102853420L;

	private String column;


	/**
	 * Constructor for JDBCEndCall
	 * @param column a column
	 */
	public JDBCEndCall(String column) {
		this.column = column;
	}

	/**
	 * Get a column
	 * @return a column
	 */
	public String getColumn() {
		return column;
	}

	/**
	 * Set a column
	 * @param column a column
	 */
	public void setColumn(String column) {
		this.column = column;
	}
}
