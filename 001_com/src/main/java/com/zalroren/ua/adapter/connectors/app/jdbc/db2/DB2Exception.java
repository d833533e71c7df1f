/*
 * Defines the DB2-specific JDBC exception as a set of int error codes, constructors that pass a
 * message, an optional SQL state and a code up to JDBCException, and a factory that wraps a
 * SQLException. getInstance copies the driver's message, SQL state and vendor error code, then
 * keeps the original SQLException in the inherited exception field. The codes are plain constants,
 * and nothing here checks that a code passed in is one of them.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc.db2;

import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCException;

import java.sql.SQLException;

public class DB2Exception extends JDBCException {

    /**
     * Keeps serialized instances readable as long as this value stays unchanged.
     */
    private static final long serialVersionUID = -5495615156584215204L;

    /**
     * These are plain int codes passed to the constructors; DB2DataConnector also throws code 101,
     * the inherited miscException, for an unsupported result type or too many rows.
     */
    public final static int inconsistentColumns = 0;

    /**
     * Codes 102 to 113 and from 201 upward are ordinary int constants. Their meaning is carried
     * only by their names, and no code in this class refers to them.
     */
    public final static int inconsistentColumnCount = 102;

    public final static int inconsistentColumnType = 103;

    public final static int wrongObjectType = 104;

    public final static int noSQL = 106;

    public final static int badSQLType = 107;

    public final static int notRegistered = 108;

    public final static int zipError = 109;

    public final static int unzipError = 110;

    public final static int decodeError = 111;

    public final static int websphereConnectionError = 112;
    
    public final static int invalidConnPoolType = 113;

    public final static int badUidPwd = 201;

    public final static int noSuchParm = 202;

    public final static int noSuchColumn = 203;

    public final static int rowNotFound = 205;

    public final static int noConnection = 206;

    public final static int notOpen = 207;

    public final static int connectionClosed = 208;

    public final static int externallyManaged = 209;

    public final static int SQLDisconnectException = 210;

    public final static int badJavaClass = 211;

    public final static int errorMakeField = 212;

    public final static int notExecuted = 213;

    public final static int noResults = 214;

    public final static int readOnly = 215;

    public final static int beforeCacheStart = 216;

    public final static int rowNotInDatabase = 217;

    public final static int multipleTables = 218;

    public final static int cloneNotSupported = 219;

    public final static int instantiationException = 220;

    public final static int illegalAccess = 221;

    public final static int cannotConvert = 222;

    public final static int noConnectionSpec = 223;

    public final static int noLogonSpec = 224;

    public final static int noStatementMetaData = 225;

    public final static int noActiveConnection = 226;

    public final static int internalError = 227;

    public final static int noGui = 228;

    public final static int noStatement = 229;

    public final static int noMetaData = 230;

    public final static int noSuchTable = 231;

    public final static int duplicateColumn = 232;

    public final static int duplicateParm = 233;

    public final static int indexTooLarge = 234;

    public final static int maxSize = 235;

    public final static int driverNotFound = 236;

    public final static int rowChanged = 237;

    public final static int lockNotSupported = 238;

    public final static int noTransactions = 239;

    public final static int truncated = 240;

    public final static int notSelect = 241;

    public final static int notCall = 242;

    public final static int noResultSets = 243;

    public final static int noValuesSet = 244;

    public final static int alreadyConnected = 245;

    public final static int notExecuting = 246;

    public final static int beforeResultCacheStart = 247;

    public final static int resultIndexTooLarge = 248;

    public final static int noSearchableColumns = 249;

    public final static int noTableDefined = 250;

    public final static int transactionIsolationError = 251;
    
    public final static int cannotConvertToString = 251;
    
    public final static int cannotRefreshData = 252;

    private final static String copyright = "Licensed Materials -- Property of Acme Software\n"
            + "(c) Copyright final Acme Software Ltd, 2008, 2010";

    /**
     * Default constructor
     */
    public DB2Exception() {
        // Message and code are left to whatever JDBCException's no-argument constructor sets.
        super();
    }

    /**
     * Constructor
     * 
     * @param msg
     *            Value used to set message.
     * @param code
     *            The exception ID
     */
    public DB2Exception(String msg, int code) {
        // The code goes to JDBCException as given, with no check against the constants above.
        super(msg, code);
    }

    /**
     * getInstance uses this constructor, and then code is the driver's vendor error code rather
     * than one of the constants above.
     */
    public DB2Exception(String msg, String sqlState, int code) {
        super(msg, sqlState, code);
    }

    /* Wraps a SQLException, keeping its message, SQL state and error code.
     */
    public static DB2Exception getInstance(SQLException e){
        // All three values come straight from the SQLException. The SQL state can be null when the
        // driver set none.
        DB2Exception db2Exception = new DB2Exception(e.getMessage(), e.getSQLState(),
                e.getErrorCode());
        // No constructor takes a cause, so the original SQLException is stored afterwards. This
        // keeps its chain and stack trace reachable from the wrapper.
        db2Exception.exception = e;
        return db2Exception;
    }    

    /**
     * Return the copyright information
     * 
     * @return String containing copyright.
     */
    public static String getCopyright() {
        // Returns the fixed static text, which is not read from configuration.
        return copyright;
    }

}
