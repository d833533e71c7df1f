/*
 * Runs a business object's JDBC method against SQL Server over the connection the superclass
 * manages. It binds parameters read from the object, then either maps query rows back onto objects
 * or runs an update and reports a Status. Connect, commit, rollback and release hand off to
 * inherited connection methods, and SQLExceptions come back out as SQLServerException. The shared
 * trans handler carries the current result set, column index and type into the field-setting
 * helpers, and each call overwrites that state for the next.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc.sqlserver;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.ua.adapter.common.Constants;
import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCBusinessObjectDefinition;
import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCBusinessObjectFunctions;
import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCConnector;
import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCDataHandler;
import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCMethod;
import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCResult;
import com.zalroren.ua.adapter.connectors.app.jdbc.ObjectFunctions;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.framework.base.Action;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.ObjectResult;
import com.zalroren.ua.adapter.framework.base.ResultInstance;
import com.zalroren.ua.adapter.framework.base.Status;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * This class connects SQL Server.
 */
public class SQLServerDataConnector extends JDBCConnector implements Constants {
	/**
	 * Reused for every row and column: processObjectResults gives it the result set, then the
	 * 1-based column index and target type before each setter reads a value.
	 */
	protected JDBCDataHandler trans = new JDBCDataHandler();

	private static final long serialVersionUID = -8656482546937906653L;

	/**
	 * The data source name is read from configuration once, at construction.
	 */
	public SQLServerDataConnector() {
		setCurDataSourceName(ResSystem.getConfig().getProperty(
				"Adapter Environment", "DataSourceName"));
	}

	/**
	 * The result definition picks the path: object results run executeQuery and map rows, status
	 * results run executeUpdate, and any other type closes the statement and throws miscException.
	 * On an SQLException a Status is filled with code "1" and the driver message, then the
	 * exception is rethrown, so the caller receives the exception rather than that instance.
	 */
	@Override
	public ResultInstance dataBaseExecute(BusinessObject object,
			JDBCMethod method) throws SQLServerException, BOException {

		final String METHOD_NAME = "SQLServerDataConnector::dataBaseExecute(..) - ";
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("SQLServerDataConnector::dataBaseExecute(..) ---------- START");
		}

		PreparedStatement stmt = null;
		String[] parmSegs = method.getParameters();
		String stmtString = method.getMethodBody();
		DebuggingLog.printInformation(METHOD_NAME + stmtString);

		JDBCResult result = (JDBCResult) method.getResult();
		ResultInstance instance = null;

		try {
			stmt = getDatabaseConnection().prepareStatement(stmtString);

			// JDBC parameter indexes are 1-based, so names ["id","name"] bind to positions 1 and
			// 2. A null value is bound as a VARCHAR null because setObject has no type to infer
			// from null.
			if (parmSegs != null) {
				for (int i = 0; i < parmSegs.length; i++) {
					Object parmObj = JDBCBusinessObjectFunctions
							.getParameterValue(object, parmSegs[i]);
					if (parmObj == null) {
						stmt.setNull(i + 1, Types.VARCHAR);
					} else {
						stmt.setObject(i + 1, parmObj);
					}
				}
			}

			if (result.isObjectResult()) {
				ResultSet rs = stmt.executeQuery();
				instance = processObjectResults(object, result, rs);
				rs.close();
				stmt.close();
			} else if (result.isStatusResult()) {
				instance = new Status();
				// The count is only logged; the return code is "0" whatever it is, including zero
				// rows.
				int updCnt = stmt.executeUpdate();

				if (DebuggingLog.willPrintDetailedInfo()) {
					StringBuffer message = new StringBuffer(METHOD_NAME);

					message.append("update row number is ");
					message.append(updCnt);

					DebuggingLog.printDetailedInfo(message.toString());
				}
				
				ResSystem.getLog().note(
						new StringBuffer(METHOD_NAME).append(
								"update row number is ").append(updCnt)
								.toString());
				
				((Status) instance).setReturnCode(String
						.valueOf(0));
				((Status) instance)
						.setReturnMessage("record(s) updated successfully.");

				stmt.close();
			} else {
				stmt.close();

				final String msg = new StringBuffer(METHOD_NAME).append(
						result.getType()).append(
						" is not Supported Result Type.").toString();
				ResSystem.getLog().note(msg);
				
				throwException(msg, SQLServerException.miscException);
			}

			// Reached only when a branch built an instance, since an unsupported type throws
			// first.
			instance.setSuccess(true);

		} catch (SQLException e) {
			// Null when the failure came before any result was built.
			if (instance == null) {
				instance = new Status();
			}
			
			((Status) instance).setReturnCode(String
					.valueOf(1));
			((Status) instance).setReturnMessage(e.getLocalizedMessage());

			instance.setSuccess(false);

			throwException(e);
		} finally {
			// A failure skips the closes above; closing the statement also closes its result set,
			// and a second close does nothing.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					ResSystem.getLog().reportException(e, METHOD_NAME + "close failed");
				}
			}
		}

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("SQLServerDataConnector::dataBaseExecute(..) ---------- END");
		}

		return instance;
	}

	/**
	 * Commit failures reach the caller as SQLServerException.
	 */
	@Override
	public void dataBaseCommit() throws SQLServerException {
		final String METHOD_NAME = "SQLServerDataConnector::dataBaseCommit(..)";
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(METHOD_NAME + " ---------- START");
		}

		try {
			commit();
		} catch (SQLException e) {
			throwException(e);
		}

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(METHOD_NAME + " ---------- END");
		}
	}

	/**
	 * rollback() is called without a catch, so it cannot throw a checked SQLException.
	 */
	@Override
	public void dataBaseRollback() throws SQLServerException {
		final String METHOD_NAME = "SQLServerDataConnector::dataBaseRollback(..)";
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(METHOD_NAME + " ---------- START");
		}

		rollback();

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(METHOD_NAME + " ---------- END");
		}
	}

	/**
	 * Declared void but always throws; the message, SQL state and vendor code carry over through
	 * getInstance.
	 */
	public void throwException(SQLException ex) throws SQLServerException {
		throw SQLServerException.getInstance(ex);
	}

	public void throwException(String msg, int err) throws SQLServerException {
		throw new SQLServerException(msg, err);
	}

	/**
	 * Maps each row by walking the returned field names in order, so name i reads column i+1. A
	 * name the action declares as a variable is written to the object's variables with the
	 * action's type; any other name is written as a field of the row object, typed from the
	 * schema. With result type "objects" every row gets its own clone of the request object;
	 * otherwise every row writes into the same request object.
	 */
	private ObjectResult processObjectResults(BusinessObject object,
			JDBCResult result, ResultSet rs) throws SQLException,
			SQLServerException, BOException {
		final String METHOD_NAME = "SQLServerDataConnector::processObjectResults(..) - ";
		if (DebuggingLog.willPrintDetailedInfo()) {
			StringBuffer buff = new StringBuffer(METHOD_NAME);
			buff.append("---------- START");

			DebuggingLog.printDetailedInfo(buff.toString());
		}

		JDBCBusinessObjectDefinition xmlSchema = (JDBCBusinessObjectDefinition) object
				.getXmlschema();
		trans.setRest(rs);
		String[] retnSegs = result.getReturnedFields();
		boolean islist = result.isList();
		Action action = xmlSchema.getAction(object.getOperation());
		boolean returnMultObjects = action.getResultType().equalsIgnoreCase(
				"objects");

		ArrayList al = new ArrayList(2);
		while (rs.next()) {
			// each row gets its own copy of the request object when multiple objects are returned
			Object resultObj = returnMultObjects ? ObjectFunctions
					.CloneObject(object.getReqObject()) : object.getReqObject();

			for (int i = 0; i < retnSegs.length; i++) {
				trans.setIdx(i + 1);
				String tmpName = retnSegs[i];
				// Strips leading spaces, then surrounding whitespace, so " id " matches "id".
				tmpName = StringFunctions.trimLeading(tmpName, ' ').trim();

				if (action.isSupportedVariable(tmpName)) {
					trans.setType(action.getVariable(tmpName).getType());
					JDBCBusinessObjectFunctions.setVariables(object,
							tmpName, trans);

				} else {
					trans.setType(JDBCBusinessObjectFunctions.getFieldType(
							xmlSchema, tmpName));
					JDBCBusinessObjectFunctions.setObjectValue(xmlSchema,
							tmpName, resultObj, trans);
				}
			}
			al.add(resultObj);
		}

		ObjectResult oResult = new ObjectResult();

		// No rows gives a null object. A list result returns the whole list for "objects", else
		// the first entry. A non-list result with one row returns it; with, say, three rows it
		// throws miscException instead of picking one.
		if (al.size() == 0) {
			oResult.setObject(null);

		} else if (islist) {
			if (returnMultObjects)
				oResult.setObject(al);
			else
				oResult.setObject(al.get(0));

		} else {
			if (al.size() > 1) {
				final String msgstr = new StringBuffer(METHOD_NAME).append(
						"record count is greater than 1.").toString();
				ResSystem.getLog().note(msgstr);
				throw new SQLServerException(msgstr, SQLServerException.miscException);
			} else {
				oResult.setObject(al.get(0));
			}
		}

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(METHOD_NAME + "---------- END");
		}
		return oResult;
	}

	/**
	 * SQLExceptions from the inherited createConnection come back as SQLServerException.
	 */
	@Override
	public void dataBaseConnect() throws SQLServerException {
		final String METHOD_NAME = "SQLServerDataConnector::dataBaseConnect(..)";

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(METHOD_NAME + " ---------- START");
		}

		try {
			createConnection();
		} catch (SQLException e) {
			throwException(e);
		}

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(METHOD_NAME + " ---------- END");
		}
	}

	/**
	 * Hands off to the inherited releaseConnection.
	 */
	@Override
	public void dataBaseRelease() throws SQLServerException {
		final String METHOD_NAME = "SQLServerDataConnector::dataBaseRelease(..)";

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(METHOD_NAME + " ---------- START");
		}

		releaseConnection();

		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(METHOD_NAME + " ---------- END");
		}
	}
}
