/*
 * Reads one column of a JDBC ResultSet as a Java object whose kind is chosen by a type name.
 * transform stores the ResultSet and the target class's simple name, and getObject maps that name
 * to a DataType code that selects the getter. The column index is not set by transform, so setIdx
 * must be called beforehand. CLOB and BLOB reads are capped by a size limit read once at class
 * load. SQL failures become DataException, which transform rewraps as TransformException 102.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.ua.adapter.connectors.app.DataHandler;
import com.zalroren.ua.adapter.exceptions.DataException;
import com.zalroren.ua.adapter.exceptions.TransformException;
import com.zalroren.ua.adapter.framework.base.DataType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class JDBCDataHandler
	extends DataHandler {


	// Maximum LOB column size, 2M unless configured otherwise
	private static int maxColumnSize = 2000000;


	static {
		// Only an all-digit value replaces the default. A digit string too large for an int, such
		// as 9999999999, makes parseInt throw, and the catch keeps 2000000.
		try {
			String maxColSizeInString = ResSystem.getConfig().getProperty(
				"Adapter Environment",
				"columnMaxSize", "2000000");

			if (StringFunctions.isNumericCharacters(maxColSizeInString)) {
				maxColumnSize = Integer.parseInt(maxColSizeInString);
			}
		}
		catch (Exception e) {
			maxColumnSize = 2000000;
		}
	}

	/**
	 * Set by transform, which requires the passed object to be a ResultSet.
	 */
	private ResultSet resultSet;

	/**
	 * JDBC column index, which the ResultSet getters count from 1.
	 */
	private int index;

	/**
	 * Simple class name such as "Integer", turned into a DataType code on each read.
	 */
	private String type;


	public Object getObject() throws DataException {
		int typeCode = DataType.getTypeCode(type);

		try {
			return readColumn(resultSet, index, typeCode);
		}
		catch (SQLException sqlex) {
			throw new DataException(sqlex.getMessage(), sqlex.getErrorCode());
		}
	}


	public int getIdx() {
		return index;
	}


	public void setIdx(
		int idx) {

		this.index = idx;
	}


	public ResultSet getRest() {
		return resultSet;
	}


	public void setRest(
		ResultSet rest) {

		this.resultSet = rest;
	}


	public String getType() {
		return type;
	}


	public void setType(
		String type) {

		this.type = type;
	}


	/**
	 * Chooses a getter by type code; for string and BLOB codes the column's SQL type is also
	 * checked through the ResultSet metadata on every call.
	 */
	private static Object readColumn(ResultSet resultSet, int index, int typeCode)
		throws SQLException {

		switch (typeCode) {
			case DataType.TYPE_STRING:

				if (Types.CLOB == resultSet.getMetaData().getColumnType(index)) {
					try {
						Clob col = resultSet.getClob(index);

						if (col == null) {
							return null;
						}

						long clobSize = col.length();

						// Only lengths above the limit fail; with the default, a value of 2000001
						// characters is rejected and 2000000 passes.
						if (clobSize > maxColumnSize) {
							throw new SQLException("can't process column value ,which more than 2M");
						}

						Reader reader = col.getCharacterStream();

						if (reader == null) {
							return null;
						}

						StringBuffer strOut = new StringBuffer();
						char[] aux = new char[4096];
						int read;

						while ((read = reader.read(aux)) > 0) {
							strOut.append(aux, 0, read);
						}

						return strOut.toString();
					}
					catch (Exception e) {
						throw new SQLException("Get data form clob column failed, maybe because " +
							e.getMessage());
					}
				}

				else

				if (Types.BLOB == resultSet.getMetaData().getColumnType(index)) {
					Blob col = resultSet.getBlob(index);

					if (col == null) {
						return null;
					}

					long blobSize = col.length();

					if (blobSize > maxColumnSize) {
						throw new SQLException("can't process column value ,which more than 2M");
					}

					InputStream input = col.getBinaryStream();

					if (input == null) {
						return null;
					}

					// Decodes with the platform default charset; line breaks are kept.
					BufferedReader reader = new BufferedReader(new InputStreamReader(input));
					StringBuffer buf = new StringBuffer();
					char[] aux = new char[4096];
					int read;

					try {
						while ((read = reader.read(aux)) > 0) {
							buf.append(aux, 0, read);
						}
					}
					catch (IOException e) {
						throw new SQLException("Get data form blob column failed, maybe because " +
							e.getMessage());
					}

					return buf.toString();
				}

				// Non-LOB string columns are trimmed at both ends; SQL NULL stays null.
				String stringValue = resultSet.getString(index);

				if (stringValue != null) {
					stringValue = stringValue.trim();

					return stringValue;
				}
				return null;

			case DataType.TYPE_DATE:

				// Falls back to getTime when the driver refuses getDate for this column.
				try {
					return resultSet.getDate(index);
				}
				catch (SQLException sqlex1) {
					return resultSet.getTime(index);
				}

			case DataType.TYPE_TIME:
				return resultSet.getTime(index);

			case DataType.TYPE_DATETIME:
				return resultSet.getTimestamp(index);

			case DataType.TYPE_BLOB:

				// BLOB columns are copied byte by byte into a new array; any other column type is
				// read with getBytes.
				if (Types.BLOB == resultSet.getMetaData().getColumnType(index)) {
					Blob col = resultSet.getBlob(index);

					if (col == null) {
						return null;
					}

					long blobSize = col.length();

					if (blobSize > maxColumnSize) {
						throw new SQLException("can't process column value ,which more than 2M");
					}

					InputStream input = col.getBinaryStream();

					if (input == null) {
						return null;
					}

					// The bytes are copied as they are.
					BufferedInputStream reader = new BufferedInputStream(input);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					int c = 0;

					try {
						while ((c = reader.read()) != -1) {
							out.write(c);
						}
					}
					catch (IOException e) {
						throw new SQLException("Get data form blob column failed, maybe because " +
							e.getMessage());
					}

					return out.toByteArray();
				}

				else {
					return resultSet.getBytes(index);
				}

			case DataType.TYPE_FLOAT:
				// The JDBC primitive getters return 0 or false for SQL NULL, so these boxed
				// results are never null.
				return new Float(resultSet.getFloat(index));

			case DataType.TYPE_DECIMAL:
				// Unlike the primitive getters, getBigDecimal returns null for SQL NULL.
				return resultSet.getBigDecimal(index);

			case DataType.TYPE_BOOLEAN:
				return new Boolean(resultSet.getBoolean(index));

			case DataType.TYPE_BYTE:
				return new Byte(resultSet.getByte(index));

			case DataType.TYPE_INT:
				return new Integer(resultSet.getInt(index));

			case DataType.TYPE_SHORT:
				return new Short(resultSet.getShort(index));

			case DataType.TYPE_LONG:
				return new Long(resultSet.getLong(index));

			case DataType.TYPE_DOUBLE:
				return new Double(resultSet.getDouble(index));

			default:
				// Unmatched type codes read the column as a string, without trimming.
				return resultSet.getString(index);
		}
	}


	public Object transform(
		Object rest,
		Class cls)
		throws TransformException {

		setRest((ResultSet)rest);

		String classString = cls.getName();

		// Keeps the text after the last dot, so "java.lang.Integer" becomes "Integer" and a name
		// with no dot, such as "int", is kept whole.
		if (classString.lastIndexOf(".") == -1) {
			setType(classString);
		}
		else {
			setType(classString.substring(classString.lastIndexOf(".") + 1));
		}

		try {
			return getObject();
		}
		catch (DataException ex) {
			throw new TransformException(ex.getMessage(), 102);
		}
	}

}
