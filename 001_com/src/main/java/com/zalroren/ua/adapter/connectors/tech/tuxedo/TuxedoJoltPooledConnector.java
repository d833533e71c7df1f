/*
 * Calls a Tuxedo service through a shared Jolt session pool and hands the reply to a
 * DataSetHandler. Loading the class runs initSessionPool. It reads the MyTuxedo configuration
 * section into static fields through initialize, then registers a pool named UA_POOL with a new
 * SessionPoolManager stored in SessionPoolManager.poolmgr. Each instance holds only a service name
 * and a transaction flag, which are set through the two setters before invokeService.
 * invokeService looks up the pool by name and can wrap the call in a transaction. It maps four
 * Jolt exception types and nonzero reply error numbers to TuxedoJoltException, and otherwise
 * returns what processResult builds.
 */
package com.zalroren.ua.adapter.connectors.tech.tuxedo;

import bea.jolt.pool.ApplicationException;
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
 *
 * Tuxedo connector using connection pool and retriveing results automatically 
 * in the form of result object.
 *
 *
 **/

public class TuxedoJoltPooledConnector implements TuxedoJoltConstants {
	static {
		// Runs before the fields below are used. The static fields have no initializers, so the
		// values set here are not reset, even though their declarations come later in the text.
		initSessionPool();
	}
	
	/**
	 * Connection settings shared by every instance. initialize fills them once, and
	 * initSessionPool and invokeService read them.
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
	/**
	 * Per instance: the service to call and whether invokeService wraps it in a transaction.
	 * servicename must be set before invokeService.
	 */
	String servicename;
	boolean useTransaction;
	
	private static Properties getTuxedoConfigProperties() {
		return(ResSystem.getConfig().getSection(JOLT_SESSION_ATTRIBUTE_KEY));
	}
	
	public void setServiceName(String sn) {
		servicename = sn;
	}
	
	public void setUseTransaction(boolean useTransaction) {
		this.useTransaction = useTransaction;
	}
	
	private static void initSessionPool(){
		
		initialize();
		
		// The primary and secondary addresses are passed as one-element arrays. A missing
		// SndAppAddress becomes an array holding null.
		String[] addrs = { addr };
   
		String[] sndAddrs = { saddr };

		UserInfo info = new UserInfo();

		info.setUserName(username);
		info.setAppPassword(apppassword);
		info.setUserPassword(userpassword);
		info.setUserRole(userrole);
		// -1 is the marker initialize leaves when RecvTimeout is absent or empty. In that case no
		// receive timeout is set on the user info.
		if(recvtimeout != -1)
			info.setRecvTimeout(recvtimeout);

		SessionPoolManager poolmgr = new SessionPoolManager();
		
		// The manager is published in the static SessionPoolManager.poolmgr field. invokeService
		// reads that field, and TuxedoJoltPooledSessionConnector also assigns it when it loads.
		SessionPoolManager.poolmgr = poolmgr;
		poolmgr.createSessionPool(addrs, sndAddrs, min, max, info, poolName);
	}
	
	public static void initialize(){
		if (DebuggingLog.willPrintDetailedInfo()){
		  DebuggingLog.printDetailedInfo("TuxedoJoltPooledConnector::initialize(..)----------------------START.");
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
		
		// MinConn and MaxConn are required. A missing or non-numeric value makes the Integer
		// constructor throw NumberFormatException, which fails class initialization.
		min = new Integer(tuxedoConfigProperties.getProperty(JOLT_SESSION_POOL_MIN)).intValue();
		max = new Integer(tuxedoConfigProperties.getProperty(JOLT_SESSION_POOL_MAX)).intValue();
		propValue = tuxedoConfigProperties.getProperty(JOLT_SESSION_SESSIONTIMEOUT_KEY);
		// TransactionTimeout defaults to 0 when absent or empty. For example, "30" gives 30, which
		// invokeService later passes to startTransaction.
		timeout = (propValue != null && !propValue.equals("")) ? new Integer(propValue).intValue() : 0;
		
		poolName = "UA_POOL";
		
		propValue = tuxedoConfigProperties.getProperty(JOLT_SESSION_RECVTIMEOUT_KEY);
		recvtimeout = (propValue != null && !propValue.equals("")) ? new Integer(propValue).intValue() : -1;	
		
		if (DebuggingLog.willPrintDetailedInfo()){
		  DebuggingLog.printDetailedInfo("TuxedoJoltPooledConnector::initialize(..)----------------------END.");
		}
	}
	
	public Object invokeService(DataSetHandler dataSetHandler) throws TuxedoJoltException
	{
		if (DebuggingLog.willPrintDetailedInfo()){
		  DebuggingLog.printDetailedInfo("TuxedoJoltPooledConnector::invokeService(..)----------------------START.");
		}
		
		// The pool manager is created once, when the class loads; calls share its pool.
		if (SessionPoolManager.poolmgr == null)
			initSessionPool();
		
		SessionPoolManager poolmgr = SessionPoolManager.poolmgr;
		SessionPool pool = poolmgr.getSessionPool(poolName);
		Result baseResult=null;
        Transaction trans = null;
			
        try {
        	
        	// trans stays null when transactions are off, so pool.call runs the service outside
        	// any transaction.
        	if(useTransaction)
        		trans = pool.startTransaction(timeout);
        	
        	baseResult = pool.call(servicename, dataSetHandler.getInputDataSet(), trans);
			
        	// A result with a nonzero error number is the service's failure: its work is rolled
        	// back, and the check below reports the error.
        	if(useTransaction) {
        		if(new ResUAResult(baseResult).getErrNo()!=0)
        			trans.rollback();
        		else
        			trans.commit();
        	}

        }catch(SessionPoolException tspe){
			// Each caught Jolt exception type is logged, any open transaction is rolled back, and
			// the message is rethrown under its own error code from 100 to 103.
			ResSystem.getLog().reportException(tspe, tspe.getLocalizedMessage());
        	if(trans != null)
        		trans.rollback();
			throw(new TuxedoJoltException(TuxedoJoltException.TUXEDO_SESSION_ERROR, tspe.getLocalizedMessage()));
        }catch(TransactionException tte){
			ResSystem.getLog().reportException(tte, tte.getLocalizedMessage());
        	if(trans != null)
        		trans.rollback();
			throw(new TuxedoJoltException(TuxedoJoltException.TUXEDO_TRANS_ERROE, tte.getLocalizedMessage()));
        }catch(ServiceException tse){
			ResSystem.getLog().reportException(tse, tse.getLocalizedMessage());
        	if(trans != null)
        		trans.rollback();
			throw(new TuxedoJoltException(TuxedoJoltException.TUXEDO_SERVICE_ERROR, tse.getLocalizedMessage()));
        }catch(ApplicationException tae){
			ResSystem.getLog().reportException(tae, tae.getLocalizedMessage());
        	if(trans != null)
        		trans.rollback();
			throw(new TuxedoJoltException(TuxedoJoltException.TUXEDO_APP_ERROR, tae.getLocalizedMessage()));
        }
        
		// A nonzero error number is reported here, after its transaction was rolled back above.
		ResUAResult adapterResult = new ResUAResult(baseResult);
        
        if(adapterResult.getErrNo()!=0)
			throw(new TuxedoJoltException(TuxedoJoltException.TUXEDO_CALL_ERROR, adapterResult.getErrorMessage()));
        
		if (DebuggingLog.willPrintDetailedInfo()){
		  DebuggingLog.printDetailedInfo("TuxedoJoltPooledConnector::invokeService(..)----------------------END.");
		}
		
        // The raw Result, not the wrapper, goes to the handler, which decides what object the
        // caller receives.
        return(dataSetHandler.processResult(baseResult));
	}
}
