/*
 * Carries a message, an integer error code and optionally an SQL state for the SQL Server
 * connector, and the static constants give callers names to compare codes against. getInstance
 * builds one from a driver SQLException, copying its message, state and vendor code and keeping
 * the original in the inherited exception field so the cause stays reachable. The connector in
 * this package uses the two public constructors for its own errors and getInstance for driver
 * failures.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc.sqlserver;

import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCException;

import java.sql.SQLException;

public class SQLServerException extends JDBCException
{
    private static final long serialVersionUID           = -5495615156584215204L;

    /**
     * Fixed text returned by getCopyright; nothing else here reads it.
     */
    private static final String COPYRIGHT =
            "Licensed Materials -- Property of Examplesoft\n" +
            "(c) Copyright final Examplesoft Corp, 2008, 2012";

    /**
     * The codes form two ranges, 102 to 113 and 201 to 252. The connector in this package raises
     * 101, the inherited miscException.
     */
    public static final int		 inconsistentColumnCount = 102;
    public static final int 	 inconsistentColumnType = 103;
    public static final int 	 inconsistentColumns = 0;
    public static final int 	 wrongObjectType = 104;

    public static final int 	 noSQL = 106;
    public static final int 	 badSQLType = 107;
    public static final int 	 notRegistered = 108;
    public static final int 	 zipError = 109;
    public static final int 	 unzipError = 110;
    public static final int 	 decodeError = 111;
    
    public static final int 	 websphereConnectionError = 112;
    public static final int 	 invalidConnPoolType = 113;

    public static final int 	 badUidPwd = 201;
    public static final int 	 noSuchParm = 202;
    public static final int 	 noSuchColumn = 203;
    public static final int 	 rowNotFound = 205;
    public static final int 	 noConnection = 206;
    public static final int 	 notOpen = 207;
    public static final int 	 connectionClosed = 208;
    public static final int 	 externallyManaged = 209;
    public static final int 	 SQLDisconnectException = 210;
    public static final int 	 badJavaClass = 211;
    public static final int      errorMakeField = 212;
    public static final int		 notExecuted = 213;
    public static final int 	 noResults = 214;
    public static final int 	 readOnly = 215;
    public static final int		 beforeCacheStart = 216;
    public static final int		 rowNotInDatabase = 217;
    public static final int		 multipleTables = 218;
    public static final int      cloneNotSupported = 219;
    public static final int      instantiationException = 220;
    public static final int		 illegalAccess = 221;
    public static final int      cannotConvert = 222;
    public static final int	     noConnectionSpec = 223;
    public static final int		 noLogonSpec = 224;
    public static final int		 noStatementMetaData = 225;
    public static final int		 noActiveConnection = 226;
    public static final int      internalError = 227;
    public static final int      noGui = 228;
    public static final int      noStatement = 229;
    public static final int      noMetaData = 230;
    public static final int      noSuchTable = 231;
    public static final int      duplicateColumn = 232;
    public static final int      duplicateParm = 233;
    public static final int      indexTooLarge = 234;
    public static final int      maxSize = 235;
    public static final int      driverNotFound = 236;
    public static final int      rowChanged = 237;
    public static final int      lockNotSupported = 238;
    public static final int      noTransactions = 239;
    public static final int      truncated = 240;
    public static final int      notSelect = 241;
    public static final int		 notCall = 242;
    public static final int		 noResultSets = 243;
    public static final int		 noValuesSet = 244;
    public static final int		 alreadyConnected = 245;
    public static final int		 notExecuting = 246;
    public static final int		 beforeResultCacheStart = 247;
    public static final int		 resultIndexTooLarge = 248;
    public static final int      noSearchableColumns = 249;
    public static final int      noTableDefined = 250;
	public static final int		 transactionIsolationError = 251;
	public static final int         cannotConvertToString = 251;
	public static final int      cannotRefreshData = 252;

	
	/**
	 * Private, so code outside this class must supply at least a message and an error code.
	 */
	private SQLServerException()
	{
		super();
	}


	/**
	 * Used for errors the connector detects itself, such as an unsupported result type or a
	 * non-list query returning more than one row.
	 */
	public SQLServerException(String msg, int err)
	{
		super(msg, err);
	}

	/**
	 * sqlState is the standard SQLSTATE string reported by the driver; err is the vendor error
	 * code.
	 */
	public SQLServerException(String msg, String sqlState, int err)
	{
		super(msg, sqlState, err);
	}


	/**
	 * The vendor code is copied unchanged rather than mapped onto one of the named constants, so a
	 * driver error never surfaces as, say, rowNotFound through this path.
	 */
	public static SQLServerException getInstance(SQLException ex)
	{
		SQLServerException ex1 =new SQLServerException(
                ex.getMessage(), ex.getSQLState(), ex.getErrorCode());
		ex1.exception = ex;
        return ex1;
	}


	/**
	 * Returns the same constant string on every call.
	 */
	public static String getCopyright()
	{
		return COPYRIGHT;
	}
}
