/*
 * Opens a dedicated Jolt session from the MyTuxedo configuration and runs remote services on it,
 * optionally inside a transaction bound to that session. beginSession calls openSession, which
 * reloads credentials and the transaction timeout into instance fields through initialize, builds
 * session attributes from the same section, and connects. getService then creates a remote service
 * on that session, and call executes it with the current transaction. commit or rollback finishes
 * the unit of work, and endSession closes the connection. Each instance keeps its own session and
 * transaction, so these calls must follow that order on the same object.
 */
package com.zalroren.ua.adapter.connectors.tech.tuxedo;

import bea.jolt.ApplicationException;
import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;
import bea.jolt.JoltTransaction;
import bea.jolt.Message;
import bea.jolt.ServiceException;
import bea.jolt.SessionException;
import bea.jolt.TransactionException;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.DESEncryption;

import java.util.Properties;

/**
 * Provide a Tuxedo Connector that opens its own Jolt session and
 * calls remote services through it, optionally within a transaction.
 * An instance of this connector is responsible for only one Tuxedo session.
 *
 *
 *
 **/
public class TuxedoJoltSessionConnector implements TuxedoJoltConstants {
		
	/**
	 * The configuration section kept from the last initialize. getJoltSessionAttributes reads the
	 * section again rather than using this field.
	 */
	Properties config;
	String username = null;
	String userrole = null;
	String userpassword = null;
	String apppassword = null;
	int timeout;
	String servicename;
	boolean useTransaction;
	
	private JoltSession session = null;
	private JoltTransaction trans = null;
	
	public Properties getTuxedoJoltConfigurationProperties() {
		return(ResSystem.getConfig().getSection(JOLT_SESSION_ATTRIBUTE_KEY));
	}
	
	/**
	 * Always returns true. A non-numeric TransactionTimeout throws NumberFormatException instead
	 * of returning false.
	 */
	public boolean initialize()
	{
		String propValue = null;
		
		String key = ResSystem.getConfig().getProperty("Adapter Environment", "PasswdKey", "1111111111111111");
		

		config = this.getTuxedoJoltConfigurationProperties();
		
		/****************************************************************
		Obtain the userid, userrole, password, and application password
		 *****************************************************************/

		username = config.getProperty(JOLT_SESSION_USERNAME_KEY);
		userrole = config.getProperty(JOLT_SESSION_USERROLE_KEY);
		userpassword = config.getProperty(JOLT_SESSION_USERPASSWORD_KEY);
		userpassword = DESEncryption.unencrypt16(userpassword,key);
		apppassword = config.getProperty(JOLT_SESSION_APPPASSWORD_KEY);
		apppassword = DESEncryption.unencrypt16(apppassword,key);
		
		propValue = config.getProperty(JOLT_SESSION_SESSIONTIMEOUT_KEY);
		// A missing or empty TransactionTimeout gives 0. For example, "60" gives 60 for
		// beginTransaction.
		timeout = (propValue != null && !propValue.equals("")) ? new Integer(propValue).intValue() : 0;
		
		return true;
	}

	
	private JoltSession openSession() throws	TuxedoJoltException
	{
		// Credentials and timeout are read again on each open rather than once per class.
		initialize();
		
		JoltSessionAttributes jsa = getJoltSessionAttributes();
		try
		{
			session = new JoltSession(jsa, username, userrole, userpassword, apppassword);		
		}
		catch (SessionException se)
		{
			ResSystem.getLog().reportException(se, se.getMessage());
			throw (new TuxedoJoltException(TuxedoJoltException.TUXEDO_SESSION_ERROR, se.getLocalizedMessage()));
		}

		return session;
	}
	
	public JoltSessionAttributes getJoltSessionAttributes() 
	{
		JoltSessionAttributes jsa = new JoltSessionAttributes();
		
		Properties tuxedoConfigProperties = ResSystem.getConfig().getSection(JOLT_SESSION_ATTRIBUTE_KEY);
		
		
		String prop = null;
		/* ----------------------------------------------------------------
		 *  Set the session idle timeout value, in seconds
		 * ---------------------------------------------------------------- */
		
		prop = tuxedoConfigProperties.getProperty(JOLT_SESSION_IDLETIMEOUT_KEY);

		// Each timeout is applied only when present and non-empty, and the attribute is left unset
		// otherwise. A non-numeric value throws NumberFormatException.
		if (prop != null && !prop.equals("")){
		  jsa.setInt("IDLETIMEOUT", new Integer(prop));
		}
		
		/* ----------------------------------------------------------------
		 *  Set the send timeout value, in milliseconds.
		 * ---------------------------------------------------------------- */
		prop = tuxedoConfigProperties.getProperty(JOLT_SESSION_SENDTIMEOUT_KEY);

		if (prop != null && !prop.equals("")){
		  jsa.setInt("SENDTIMEOUT", new Integer(prop));
		}

		/* ----------------------------------------------------------------
		 *  Set the receive timeout value, in milliseconds.
		 * ---------------------------------------------------------------- */
		prop = tuxedoConfigProperties.getProperty(JOLT_SESSION_RECVTIMEOUT_KEY);

		if (prop != null && !prop.equals("")){
		  jsa.setInt("RECVTIMEOUT", new Integer(prop));
		}	
		
		String app_addr = tuxedoConfigProperties.getProperty(JOLT_SESSION_APPADDRESS_KEY);
		
		// Unlike the timeouts, an empty address is still passed on; only a missing one is skipped.
		if (app_addr != null){
		  jsa.setString("APPADDRESS", app_addr);
		}  
		
		return(jsa);
	}
	public void beginSession()throws TuxedoJoltException
	{
		openSession();
	}
	
	public void beginTransaction(){
		
		// Needs an open session from beginSession. Later invocations of call use this transaction
		// until commit or rollback clears it.
		trans = new JoltTransaction(timeout, session);
	}
	
	public Message getService(String servicename){
		
		// The service is bound to the current session, so beginSession must come first. Callers
		// then pass the returned message to call.
		JoltRemoteService service = new JoltRemoteService(servicename, session);
		
		return(service);
	}
	
	public Message call(Message service) throws TuxedoJoltException{
		if (DebuggingLog.willPrintDetailedInfo()){
		  DebuggingLog.printDetailedInfo("TuxedoJoltSessionConnector::call(..)----------------------START.");
		}
		try {
        	((JoltRemoteService)service).call(trans);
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
		if (DebuggingLog.willPrintDetailedInfo()){
		  DebuggingLog.printDetailedInfo("TuxedoJoltSessionConnector::call(..)----------------------END.");
		}
				
		// Returns the same object it was given, so callers read the reply from it. Unlike the
		// pooled connectors, no error-number check is made here.
		return(service);
		
	}
	
	/**
	 * trans is cleared after commit or rollback, so later calls run outside a transaction until
	 * beginTransaction is called again.
	 */
	public void commit(){
		
		trans.commit();
		trans = null;
	}
	
	public void endSession(){
		// Closes the Jolt session. The session field still refers to it afterward, so a new
		// beginSession is needed before further calls.
		session.endSession();
	}
	
	public void rollback(){
		trans.rollback();
		trans = null;
	}
}
