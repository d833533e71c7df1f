package com.zalroren.ua.adapter.connectors.app.jdbc.db2;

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

public class DB2DataConnector extends JDBCConnector implements Constants {

    protected JDBCDataHandler trans = new JDBCDataHandler();

    public DB2DataConnector() {
        // The data source name is read from the Adapter Environment configuration section when the
        // connector is constructed.
        String name = ResSystem.getConfig()
                .getProperty("Adapter Environment", "DataSourceName");
        setCurDataSourceName(name);
    }

    /**
     * Executes the SQL body of the given method on the database connection.
     * The statement parameters are taken from the BusinessObject, and the
     * result is returned either as objects or as an update status.
     * <p>
     * 
     * @param b
     *            The populated BusinessObject to be operated on
     * @param method
     *            The method holding the SQL, its parameters and result type
     * @exception DB2Exception
     *                From SQL failures or an unsupported result type
     */
    @Override
    public ResultInstance dataBaseExecute(BusinessObject b, JDBCMethod method)
            throws DB2Exception, BOException {
        String methodName = "DB2DataConnector::dataBaseExecute(..) - ";

        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("--------- START").toString());
        }

        // A null array means the statement has no placeholders to bind.
        String[] parameters = method.getParameters();

        String sql = method.getMethodBody();
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append(sql).toString());
        }

        JDBCResult result = (JDBCResult) method.getResult();
        ResultInstance ri = null;
        PreparedStatement pstmt = null;

        try {
            pstmt = getDatabaseConnection()
                    .prepareStatement(sql);

            // If there are parameters then set used parameter values
            if (parameters != null) {
                // JDBC parameter indexes are 1-based, so parameters[i] binds to placeholder i + 1;
                // the array order must match the placeholder order in the SQL.
                for (int i = 0; i < parameters.length; i++) {
                    Object value = JDBCBusinessObjectFunctions
                            .getParameterValue(b, parameters[i]);
                    if (value == null) {
                        // A null value is bound as SQL NULL with an explicit type rather than
                        // passed to setObject, which gives the driver no type to use.
                        pstmt.setNull(i + 1, Types.NULL);
                    } else
                        pstmt.setObject(i + 1, value);
                }
            }
            // The result type decides how the statement runs: object results use executeQuery,
            // status results use executeUpdate, and any other type closes the statement and throws
            // code 101.
            if (result.isObjectResult()) {
                // if methods return an object or objects

                ResultSet rs = pstmt.executeQuery();
                // All rows are copied out before the result set and statement are closed.
                ri = processObjectResults(b, result, rs);
                rs.close();
                pstmt.close();
            } else if (result.isStatusResult()) {
                // if methods return an op-code
                ri = new Status();

                // The row count is only logged; the return code is 0 whatever the count, including
                // zero rows.
                int rowNum = pstmt.executeUpdate();

                if (DebuggingLog.willPrintDetailedInfo()) {
                    DebuggingLog.printDetailedInfo(new StringBuilder(String
                            .valueOf(methodName)).append(
                            "update row number is ").append(rowNum).toString());
                }

			ResSystem.getLog().note(
				new StringBuilder(String.valueOf(methodName))
						.append("update row number is ")
						.append(rowNum).toString());
                ((Status) ri).setReturnCode(String.valueOf(0));
                ((Status) ri).setReturnMessage("record(s) updated successfully.");

                pstmt.close();
            } else {
                pstmt.close();

                // if result type is not Object, Objects or void
                // throw the exception
                final String s = new StringBuilder(String.valueOf(methodName))
                        .append(String.valueOf(result.getType())).append(
                                " is not Supported Result Type.").toString();

			ResSystem.getLog().note(s);

                // throwException always throws, so this path never reaches setSuccess below.
                throwException(s, DB2Exception.miscException);
            }
            // Reached only when the statement ran without an SQLException.
            ri.setSuccess(true);

        } catch (SQLException ex) {
            // A failure before a result was built leaves ri null, so a Status is created to hold
            // code 1 and the driver message.
            if (ri == null) {
                ri = new Status();
            }
            ((Status) ri).setReturnCode(String
                    .valueOf(1));
            ((Status) ri)
                    .setReturnMessage(ex.getLocalizedMessage());
            ri.setSuccess(false);
            // The failed Status is not returned; the SQLException is rethrown as a DB2Exception
            // that keeps its SQL state and error code.
            throwSqlException(ex);
        } finally {
            // A failure skips the closes above; closing the statement also closes its result set,
            // and a second close does nothing.
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    ResSystem.getLog().reportException(e, methodName + "close failed");
                }
            }
        }

        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("---------- END").toString());
        }

        return ri;
    }

    /**
     * Commit transactions earlier sent to the DB2 server.
     * <p>
     * 
     * @exception DB2Exception
     *                From commit failure.
     */
    @Override
    public void dataBaseCommit() throws DB2Exception {
        String methodName = "DB2DataConnector::dataBaseCommit(..) ";

        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("---------- START")
                    .toString());
        }
        try {
            // Commit failures reach the caller as DB2Exception with the SQL state and error code
            // kept.
            commit();
        } catch (SQLException e) {
            throwSqlException(e);
        }
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("---------- END").toString());
        }
    }

    /**
     * Rollback transactions earlier sent to the DB2 server.
     * <p>
     * 
     * @exception DB2Exception
     *                From rollback failure.
     */
    @Override
    public void dataBaseRollback() throws DB2Exception {
        String methodName = "DB2DataConnector::dataBaseRollback(..) ";

        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("---------- START")
                    .toString());
        }
        rollback();
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("---------- END").toString());
        }
    }

    /**
     * Process where the result type is a object or objects. Each row of the
     * result set is copied into the request object (or a clone of it), or
     * into the action's variables where the action supports the field.
     * <p>
     * 
     * @param b
     *            The BusinessObject to be populated by the result
     * @param result
     *            The expected result description
     * @param rs
     *            The result objects
     * @exception DB2Exception
     *                If more than one record is returned for a single object
     */
    private ResultInstance processObjectResults(BusinessObject b,
            JDBCResult result, ResultSet rs) throws SQLException, DB2Exception,
            BOException {
        String methodName = "DB2DataConnector::processObjectResults(..) - ";

        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("--------- START").toString());
        }

        JDBCBusinessObjectDefinition xmlschema = (JDBCBusinessObjectDefinition) b
                .getXmlschema();

        // The data handler reads from this result set; setIdx picks the column before each value
        // is copied.
        trans.setRest(rs);

        String[] fieldNames = result.getReturnedFields();
        
        boolean isList = result.isList();

        // isObjects comes from the action's declared result type, while isList comes from the
        // JDBCResult; together they decide the returned shape.
        Action action = xmlschema.getAction(b.getOperation());

        boolean isObjects = action.getResultType().equalsIgnoreCase(
                "objects");

        ArrayList results = new ArrayList(2);
        while (rs.next()) {
            // For an objects action each row gets its own clone; otherwise every row writes into
            // the same request object, so later rows overwrite earlier ones.
            Object o = isObjects ? ObjectFunctions
                    .CloneObject(b.getReqObject()) : b.getReqObject();
            // Fields are matched to columns by position: fieldNames[0] is column 1, so the field
            // list must follow the select column order.
            for (int i = 0; i < fieldNames.length; i++) {
                // Column index is 1 based
                int idx = i + 1;
                String name = fieldNames[i];
                trans.setIdx(idx);
                // Names are trimmed so padding in the configured field list does not prevent a
                // match.
                name = StringFunctions.trimLeading(name, ' ');
                name = name.trim();
                Action action2 = xmlschema.getAction(b.getOperation());

                // if resulting variable supports the field and we are at an
                // operation that fetches to a variable
                if (action2.isSupportedVariable(name)) {
                    trans.setType(action2.getVariable(name).getType());
                    JDBCBusinessObjectFunctions.setVariables(b, name, trans);
                } else {
                    // Any other field is typed from the schema and written into the row object o.
                    trans
                            .setType(JDBCBusinessObjectFunctions
                                    .getFieldType(xmlschema, name));
                    JDBCBusinessObjectFunctions.setObjectValue(xmlschema, name, o,
                            trans);
                }
            }
            // The row object is added even when every field went to variables.
            results.add(o);
        }

        Object resultObject;
        // No rows gives a null object, not an empty list.
        if (results.size() == 0) {
            resultObject = null;
        } else if (isList) {
            // A list result returns the whole list only for an objects action; otherwise it
            // returns the first row.
            resultObject = isObjects ? results : results.get(0);
        } else {
            // A single-object result with two or more rows is rejected with code 101; exactly one
            // row returns that row.
            if (results.size() > 1) {
                String s = new StringBuilder(String.valueOf(methodName))
                        .append("record count is greater than 1.").toString();

                ResSystem.getLog().note(s);
                throw new DB2Exception(s, DB2Exception.miscException);
            }
            resultObject = results.get(0);
        }

        ObjectResult ri = new ObjectResult();
        ri.setObject(resultObject);

        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("--------- END").toString());
        }
        return ri;
    }

    /**
     * This method returns the DB2 password key.
     * <p>
     * 
     * @return String The DB2 password key
     */
    protected String getPWDKey() {
        // The third argument is returned when PasswdKey is not set in the Adapter Environment
        // section.
        return ResSystem.getConfig().getProperty("Adapter Environment",
                "PasswdKey", "1111111111111111");
    }

    /**
     * This method establishes the data base connection.
     * <p>
     * 
     * @exception DB2Exception
     *                - pass on the connection failure
     */
    @Override
    public void dataBaseConnect() throws DB2Exception {
        String methodName = "DB2DataConnector::dataBaseConnect(..) ";

        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("---------- START")
                    .toString());
        }
        try {
            createConnection();
        } catch (SQLException e) {
            throwSqlException(e);
        }
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("---------- END").toString());
        }
    }

    /**
     * This method will release the data base connection.
     * <p>
     * 
     * @exception DB2Exception
     *                - thrown when necessary.
     */
    @Override
    public void dataBaseRelease() throws DB2Exception {
        String methodName = "DB2DataConnector::dataBaseRelease(..) ";

        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("---------- START")
                    .toString());
        }
        releaseConnection();
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(new StringBuilder(String
                    .valueOf(methodName)).append("---------- END").toString());
        }
    }

    /**
     * Wraps a SQLException in a DB2Exception and throws it. The SQL state and
     * error code of the SQLException are kept.
     * <p>
     * 
     * @param e
     *            The SQLException
     * @exception DB2Exception
     *                Always
     */
    private static void throwSqlException(SQLException e) throws DB2Exception {
	throw DB2Exception.getInstance(e);
    }

    /**
     * Builds a DB2Exception with the message and code and throws it.
     * <p>
     * 
     * @param message
     *            The exception message
     * @param code
     *            The exception ID
     * @exception DB2Exception
     *                Always
     */
    private static void throwException(String message, int code) throws DB2Exception {
        throw new DB2Exception(message, code);
    }
}
