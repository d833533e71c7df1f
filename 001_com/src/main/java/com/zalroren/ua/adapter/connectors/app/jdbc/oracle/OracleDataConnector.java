/*
 * Runs SQL for adapter business objects over JDBC and turns the outcome into adapter results.
 * dataBaseExecute binds the business object's parameter values into a prepared statement. By the
 * method's result type it then either runs a query and passes the rows to processObjectResults,
 * which fills request objects and variables, or runs an update and reports a Status. The connect,
 * commit, rollback and release wrappers delegate to the inherited JDBCConnector operations, and
 * SQL failures leave as OracleException. The trans field is one JDBCDataHandler kept for the
 * connector's lifetime and pointed at the current result set on each query.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc.oracle;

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
import java.util.ArrayList;

public class OracleDataConnector
extends JDBCConnector
implements Constants {
    /**
     * Reused column reader. processObjectResults points it at the result set, then sets the column
     * index and type before each value is copied out, so its state only means something within one
     * call.
     */
    protected JDBCDataHandler trans;

    public OracleDataConnector() {
        this.trans = new JDBCDataHandler();
        // The data source name is read once, at construction, from the DataSourceName property in
        // the Adapter Environment section of the system configuration.
        this.setCurDataSourceName(ResSystem.getConfig().getProperty("Adapter Environment", "DataSourceName"));
    }

    /**
     * Both overloads always throw, so code after a call to them runs only when nothing failed. The
     * SQLException form keeps the driver's message, SQL state and error code.
     */
    protected void throwException(SQLException e) throws OracleException {
        throw OracleException.getInstance(e);
    }

    protected void throwException(String s, int n) throws OracleException {
        throw new OracleException(s, n);
    }

    /**
     * Commits through the inherited commit and turns a driver failure into OracleException. The
     * END trace is logged only on success.
     */
    public void dataBaseCommit() throws OracleException {
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("OracleConnector::dataBaseCommit(..) ---------- START");
        }
        try {
            this.commit();
        }
        catch (SQLException e) {
            this.throwException(e);
        }
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("OracleConnector::dataBaseCommit(..) ---------- END");
        }
    }

    /**
     * Unlike the other wrappers, this one declares no checked exception and converts nothing.
     */
    public void dataBaseRollback() {
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("OracleConnector::dataBaseRollback(..) ---------- START");
        }
        this.rollback();
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("OracleConnector::dataBaseRollback(..) ---------- END");
        }
    }

    /**
     * Returns an ObjectResult for object results, or a Status with return code 0 for status
     * results. On an SQL failure or an unsupported result type it throws instead of returning.
     */
    public ResultInstance dataBaseExecute(BusinessObject businessObject, JDBCMethod method) throws OracleException, BOException {
        String message;
        String logPrefix = "OracleDataConnector::dataBaseExecute(..) - ";
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("OracleConnector::dataBaseExecute(..) ---------- START");
        }
        String[] parameters = method.getParameters();
        String methodBody = method.getMethodBody();
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(String.valueOf(logPrefix) + methodBody);
        }
        JDBCResult result = (JDBCResult)method.getResult();
        ResultInstance resultInstance = null;
        PreparedStatement preparedStatement = null;
        try {
            if (result.isObjectResult()) {
                // Placeholders are bound by position: parameter name i fills JDBC index i + 1,
                // since JDBC indices start at 1. For example, parameters {"id","name"} bind id to
                // the first ? and name to the second.
                preparedStatement = this.getDatabaseConnection().prepareStatement(methodBody);
                if (parameters != null) {
                    for (int i = 0; i < parameters.length; ++i) {
                        Object parameterValue = JDBCBusinessObjectFunctions.getParameterValue(businessObject, parameters[i]);
                        // A null parameter value is bound explicitly with setNull, and non-null
                        // values go to setObject unchanged.
                        if (parameterValue == null) {
                            preparedStatement.setNull(i + 1, 0);
                            continue;
                        }
                        preparedStatement.setObject(i + 1, parameterValue);
                    }
                }
                this.executeSelect(preparedStatement);
                // Rows are read from the statement's current result set after executeSelect. The
                // set is closed here once processObjectResults has consumed it.
                ResultSet resultSet = preparedStatement.getResultSet();
                resultInstance = this.processObjectResults(businessObject, result, resultSet);
                resultSet.close();
            } else if (result.isStatusResult()) {
                Status status;
                preparedStatement = this.getDatabaseConnection().prepareStatement(methodBody);
                resultInstance = new Status();
                if (parameters != null) {
                    for (int i = 0; i < parameters.length; ++i) {
                        Object parameterValue = JDBCBusinessObjectFunctions.getParameterValue(businessObject, parameters[i]);
                        // Unlike the object branch, update parameters pass through
                        // guessTypeAndTransform, with the business object and parameter name,
                        // before binding, and nulls get no separate setNull path.
                        preparedStatement.setObject(i + 1, JDBCBusinessObjectFunctions.guessTypeAndTransform(parameterValue, businessObject, parameters[i]));
                    }
                }
                this.executeUpdate(preparedStatement);
                status = (Status)resultInstance;
                // Return code 0 with a fixed message marks success; the failure paths use code 1
                // with the driver's message.
                status.setReturnCode(String.valueOf(0));
                status.setReturnMessage("record(s) updated successfully.");
            } else {
                message = String.valueOf(logPrefix) + result.getType() + " is not Supported Result Type.";
                ResSystem.getLog().note(message);
                // Any result type other than object or status is rejected with the miscException
                // code; the OracleException catch below records it and rethrows it.
                this.throwException(message, OracleException.miscException);
            }
            // Reached only when a branch finished without an exception.
            resultInstance.setSuccess(true);
        }
        catch (SQLException e) {
            // If the failure came before a result was built, a new Status is created to hold code
            // 1 and the message before the exception is raised.
            if (resultInstance == null) {
                resultInstance = new Status();
            }
            ((Status)resultInstance).setReturnCode(String.valueOf(1));
            ((Status)resultInstance).setReturnMessage(e.getLocalizedMessage());
            resultInstance.setSuccess(false);
            this.throwException(e);
        }
        catch (OracleException e) {
            if (resultInstance == null) {
                resultInstance = new Status();
            }
            ((Status)resultInstance).setReturnCode(String.valueOf(1));
            ((Status)resultInstance).setReturnMessage(e.getLocalizedMessage());
            resultInstance.setSuccess(false);
            // Rethrown unchanged. This covers both the unsupported-type error and the
            // more-than-one-record error from processObjectResults.
            throw e;
        }
        finally {
            // Closing the statement also closes its result set, on success and on failure.
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                }
                catch (SQLException e) {
                    // A failed close is logged rather than thrown, so it cannot replace the
                    // outcome or exception of the try block.
                    ResSystem.getLog().reportException(e, String.valueOf(logPrefix) + "close failed");
                }
            }
        }
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("OracleConnector::dataBaseExecute(..) ---------- END");
        }
        return resultInstance;
    }

    /**
     * Copies each row into a request object or into business object variables, then shapes the
     * collected records by the list flag and the action's result type.
     */
    private ResultInstance processObjectResults(BusinessObject businessObject, JDBCResult result, ResultSet resultSet) throws SQLException, OracleException, BOException {
        String logPrefix = "OracleDataConnector::processObjectResults(..) - ";
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(String.valueOf(logPrefix) + "--- START");
        }
        JDBCBusinessObjectDefinition definition = (JDBCBusinessObjectDefinition)businessObject.getXmlschema();
        // The handler is pointed at this result set before the loop. For each column, setIdx and
        // setType tell setVariables or setObjectValue which column to read and as what type.
        this.trans.setRest(resultSet);
        String[] returnedFields = result.getReturnedFields();
        boolean isList = result.isList();
        Action action = definition.getAction(businessObject.getOperation());
        // A result type of "objects", compared ignoring case, means each row yields its own
        // record, and a list result returns them all.
        boolean returnsObjects = action.getResultType().equalsIgnoreCase("objects");
        ArrayList records = new ArrayList(2);
        while (resultSet.next()) {
            // each row gets its own copy of the request object when several objects are returned
            Object record = returnsObjects ? ObjectFunctions.CloneObject(businessObject.getReqObject()) : businessObject.getReqObject();
            for (int i = 0; i < returnedFields.length; ++i) {
                this.trans.setIdx(i + 1);
                // Returned field names are stripped of surrounding blanks, so " id " and "id" name
                // the same field. Columns follow the order of returnedFields, so field i reads
                // column i + 1.
                String fieldName = StringFunctions.trimLeading(returnedFields[i], ' ').trim();
                Action action2 = definition.getAction(businessObject.getOperation());
                // A field the action declares as a variable goes to the business object's
                // variables with the variable's declared type. Any other field goes into the row's
                // record with the type from the object definition.
                if (action2.isSupportedVariable(fieldName)) {
                    this.trans.setType(action2.getVariable(fieldName).getType());
                    JDBCBusinessObjectFunctions.setVariables(businessObject, fieldName, this.trans);
                    continue;
                }
                this.trans.setType(JDBCBusinessObjectFunctions.getFieldType(definition, fieldName));
                JDBCBusinessObjectFunctions.setObjectValue(definition, fieldName, record, this.trans);
            }
            records.add(record);
        }
        ObjectResult objectResult = new ObjectResult();
        // No rows gives a null object. A list result gives all records when objects are returned,
        // otherwise the first record. A non-list result allows at most one row: three rows with
        // isList false raise the miscException error, while one row returns that record.
        if (records.size() == 0) {
            objectResult.setObject(null);
        } else if (isList) {
            if (returnsObjects) {
                objectResult.setObject(records);
            } else {
                objectResult.setObject(records.get(0));
            }
        } else {
            if (records.size() > 1) {
                String message = String.valueOf(logPrefix) + "record count is greater than 1.";
                ResSystem.getLog().note(message);
                throw new OracleException(message, OracleException.miscException);
            }
            objectResult.setObject(records.get(0));
        }
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo(String.valueOf(logPrefix) + "--- END");
        }
        return objectResult;
    }

    /**
     * Opens the connection through the inherited createConnection and turns a driver failure into
     * OracleException.
     */
    public void dataBaseConnect() throws OracleException {
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("OracleConnector::dataBaseConnect(..) ---------- START");
        }
        try {
            this.createConnection();
        }
        catch (SQLException e) {
            this.throwException(e);
        }
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("OracleConnector::dataBaseConnect(..) ---------- END");
        }
    }

    /**
     * Delegates to the inherited release; no SQLException is caught here.
     */
    public void dataBaseRelease() throws OracleException {
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("OracleConnector::dataBaseRelease(..) ---------- START");
        }
        this.release();
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("OracleConnector::dataBaseRelease(..) ---------- END");
        }
    }
}
