/*
 * Lets a caller run several Tuxedo service calls over the shared Jolt session pool and group them
 * in one transaction it controls. The static block reads the MyTuxedo configuration through
 * initialize. It then creates a pool named UA_POOL under a new SessionPoolManager stored in the
 * static SessionPoolManager.poolmgr field. Callers use beginSession to fetch that pool, optionally
 * beginTransaction, then any number of call invocations, and finally commit or rollback. Every
 * call uses whatever transaction the instance currently holds.
 */
package com.zalroren.ua.adapter.connectors.tech.tuxedo;

import bea.jolt.pool.ApplicationException;
import bea.jolt.pool.DataSet;
import bea.jolt.pool.ResUAResult;
import bea.jolt.pool.Result;
import bea.jolt.pool.ServiceException;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolException;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.Transaction;
import bea.jolt.pool.TransactionException;
import bea.jolt.pool.UserInfo;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.DESEncryption;

import java.util.Properties;

/**
 * Provide a Tuxedo Connector that calls services through a shared
 * Jolt session pool, optionally within a transaction.
 *
 *
 *
 **/
public class TuxedoJoltPooledSessionConnector implements TuxedoJoltConstants {
	/**
	 * The pool that beginSession looks up. It stays null until then, so calling call or
	 * beginTransaction first throws NullPointerException.
	 */
	private SessionPool pool;
	private Transaction trans = null;
	/**
	 * Settings shared by all instances, set once when the class loads.
	 */
	static String username;
	static String userpassword;
	static String apppassword;
	static String userrole;
    static String addr;
    static String saddr;
    static int min;
    static int max;
    static int recvtimeout;
	static String poolName;
	static int timeout;
	String servicename;
	boolean useTransaction;

    static {
    // initialize must run first because the pool below is built from the static fields it fills. A
    // missing MinConn or MaxConn makes this block throw and leaves the class unusable.
    initialize();
    
    String[] addrs = { addr };
   
    String[] sndAddrs = { saddr };

    UserInfo info = new UserInfo();

    info.setUserName(username);
    info.setAppPassword(apppassword);
    info.setUserPassword(userpassword);
    info.setUserRole(userrole);
    // -1 means RecvTimeout was absent or empty, so no receive timeout is set on the user info.
    if(recvtimeout != -1)
    	info.setRecvTimeout(recvtimeout);

    SessionPoolManager poolmgr = new SessionPoolManager();
    SessionPoolManager.poolmgr = poolmgr;
    // This uses the same pool name as TuxedoJoltPooledConnector. Both classes assign
    // SessionPoolManager.poolmgr, so whichever loads later holds the manager that beginSession
    // reads.
    poolmgr.createSessionPool(addrs, sndAddrs, min, max, info, poolName);
    }

	private static Properties getTuxedoConfigProperties() {
		return(ResSystem.getConfig().getSection(JOLT_SESSION_ATTRIBUTE_KEY));
	}
	
	public static void initialize(){
		if (DebuggingLog.willPrintDetailedInfo()){
		  DebuggingLog.printDetailedInfo("TuxedoJoltPooledSessionConnector::initialize(..)----------------------START.");
		}
		
		String propValue = null;
		
		Properties tuxedoConfigProperties = getTuxedoConfigProperties();
		String key = 
				ResSystem.getConfig().
						getProperty("Adapter Environment", "PasswdKey", "1111111111111111");
		
		username = tuxedoConfigProperties.getProperty(JOLT_SESSION_USERNAME_KEY);
		userrole = tuxedoConfigProperties.getProperty(JOLT_SESSION_USERROLE_KEY);
		userpassword = tuxedoConfigProperties.getProperty(JOLT_SESSION_USERPASSWORD_KEY);
		userpassword = DESEncryption.unencrypt16(userpassword,key);
		apppassword = tuxedoConfigProperties.getProperty(JOLT_SESSION_APPPASSWORD_KEY);
		apppassword = DESEncryption.unencrypt16(apppassword,key);
		addr = tuxedoConfigProperties.getProperty(JOLT_SESSION_APPADDRESS_KEY);
		saddr = tuxedoConfigProperties.getProperty(SECONDARY_SERVER_ADDRESS);
		
		min = new Integer(tuxedoConfigProperties.getProperty(JOLT_SESSION_POOL_MIN)).intValue();
		max = new Integer(tuxedoConfigProperties.getProperty(JOLT_SESSION_POOL_MAX)).intValue();
		propValue = tuxedoConfigProperties.getProperty(JOLT_SESSION_SESSIONTIMEOUT_KEY);
		// A missing or empty TransactionTimeout gives 0. For example, "45" gives 45, the value
		// beginTransaction passes to startTransaction.
		timeout = (propValue != null && !propValue.equals("")) ? new Integer(propValue).intValue() : 0;
		
		poolName = "UA_POOL";
		
		propValue = tuxedoConfigProperties.getProperty(JOLT_SESSION_RECVTIMEOUT_KEY);
		// -1 here is a marker meaning no receive timeout was configured, not a real timeout.
		recvtimeout = (propValue != null && !propValue.equals("")) ? new Integer(propValue).intValue() : -1;	
		
		if (DebuggingLog.willPrintDetailedInfo()){
		  DebuggingLog.printDetailedInfo("TuxedoJoltPooledSessionConnector::initialize(..)----------------------END.");
		}
	}
	

	
	public void beginSession() throws TuxedoJoltException
	{
		SessionPoolManager poolmgr = SessionPoolManager.poolmgr;
		pool = poolmgr.getSessionPool(poolName);
	}
	
	public void beginTransaction(){
		
		// trans is kept on the instance and passed to every later call until commit or rollback.
		trans = pool.startTransaction(timeout);
	}
	
	public Result call(String pServiceName, DataSet input) throws TuxedoJoltException
	{
		if (DebuggingLog.willPrintDetailedInfo()){
		  DebuggingLog.printDetailedInfo("TuxedoJoltPooledSessionConnector::call(..)----------------------START.");
		}
		
		Result result=null;
		
		try {
        	// trans is null unless beginTransaction was called. If it was, the call joins that
        	// transaction.
        	result = pool.call(pServiceName, input, trans);
        }catch(SessionPoolException tspe){
			ResSystem.getLog().reportException(tspe, tspe.getLocalizedMessage());
			throw(new TuxedoJoltException(TuxedoJoltException.TUXEDO_SESSION_ERROR, tspe.getLocalizedMessage()));
        }catch(TransactionException tte){
			ResSystem.getLog().reportException(tte, tte.getLocalizedMessage());
			throw(new TuxedoJoltException(TuxedoJoltException.TUXEDO_TRANS_ERROE, tte.getLocalizedMessage()));
        }catch(ServiceException tse){
			ResSystem.getLog().reportException(tse, tse.getLocalizedMessage());
			throw(new TuxedoJoltException(TuxedoJoltException.TUXEDO_SERVICE_ERROR, tse.getLocalizedMessage()));
        }catch(ApplicationException tae){
			ResSystem.getLog().reportException(tae, tae.getLocalizedMessage());
			throw(new TuxedoJoltException(TuxedoJoltException.TUXEDO_APP_ERROR, tae.getLocalizedMessage()));
        }
		
		ResUAResult uaResult = new ResUAResult(result);
		
		// A reply with a nonzero error number also becomes an exception, code 105, carrying the
		// reply's error message. The transaction is again left untouched.
		if(uaResult.getErrNo()!=0)
			throw(new TuxedoJoltException(TuxedoJoltException.TUXEDO_CALL_ERROR, uaResult.getErrorMessage()));

		if (DebuggingLog.willPrintDetailedInfo()){
		  DebuggingLog.printDetailedInfo("TuxedoJoltPooledSessionConnector::call(..)----------------------END.");
		}
		
		
		return(result);
	}
	
	/**
	 * Requires beginTransaction first. The finished transaction is cleared, so later calls run
	 * outside a transaction until beginTransaction is called again.
	 */
	public void commit(){
		
		trans.commit();
		trans = null;
	}
	
	public void endSession(){}
	
	/**
	 * Undoes every call made since beginTransaction. Like commit, it needs an open transaction and
	 * then clears it.
	 */
	public void rollback(){
		trans.rollback();
		trans = null;
	}
}
