/*
 * Jolt client for one Tuxedo service, opening a new session for every invocation. invokeService
 * starts a session with credentials read from configuration, optionally creates a transaction,
 * lets the message handler write request fields into the remote service object, calls and commits
 * or rolls back, ends the session, and then lets the handler read the reply from that same object.
 * Jolt failures are logged and rethrown as TuxedoJoltException with a category code. The service
 * name and transaction flag must be set before invokeService.
 */
package com.zalroren.ua.adapter.connectors.tech.tuxedo;

import bea.jolt.ApplicationException;
import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;
import bea.jolt.JoltTransaction;
import bea.jolt.ServiceException;
import bea.jolt.SessionException;
import bea.jolt.TransactionException;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.DESEncryption;

import java.util.Properties;

public class TuxedoJoltConnector extends BaseTuxedoJolt{
	/**
	 * Jolt session section of the configuration, loaded again by every initialize call.
	 */
	Properties config;
	String username = null;
	String userrole = null;
	String userpassword = null;
	String apppassword = null;
	/**
	 * Transaction timeout passed to JoltTransaction; 0 when the setting is missing or blank.
	 */
	int timeout;
	String servicename;
	/**
	 * Decides both whether getJoltTransaction returns a transaction and whether commit and
	 * rollback run, which keeps the two consistent.
	 */
	boolean useTransaction;
	
	public void setServiceName(String name){
		this.servicename = name;
	}

	public void setUseTransaction(boolean useTransaction){
		this.useTransaction = useTransaction;
	}

	public Properties getTuxedoJoltConfigurationProperties(){
		return	ResSystem.getConfig().getSection(JOLT_SESSION_ATTRIBUTE_KEY);
	}
	
	/**
	 * Loads credentials and the timeout into fields before each session; the user password is
	 * decrypted only when present, the application password on every call. It returns true on
	 * every path that completes; bad input leaves as an exception instead.
	 */
	public boolean initialize(){
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoJoltConnector::initialize(..)----------------------START.");	
		}
		
	    String encryptedUserPassword = null;
	    String encryptedAppPassword = null;

        // Key used to decrypt both stored passwords, with a built-in default when the setting is
        // absent.
        String systemPasswordKey = ResSystem.getConfig().getProperty("Adapter Environment", "PasswdKey", "1111111111111111");
		
		config = this.getTuxedoJoltConfigurationProperties();
		
		username = config.getProperty(JOLT_SESSION_USERNAME_KEY);
		userrole = config.getProperty(JOLT_SESSION_USERROLE_KEY);
		if ((encryptedUserPassword = config.getProperty(JOLT_SESSION_USERPASSWORD_KEY)) != null)
		    userpassword = DESEncryption.unencrypt16( encryptedUserPassword, systemPasswordKey );
		encryptedAppPassword = config.getProperty(JOLT_SESSION_APPPASSWORD_KEY);
		apppassword = DESEncryption.unencrypt16( encryptedAppPassword, systemPasswordKey );
		
		String timeoutStr = null;
		// A non-numeric timeout makes new Integer throw NumberFormatException, which propagates
		// out of initialize and invokeService.
		if((timeoutStr = config.getProperty(JOLT_SESSION_SESSIONTIMEOUT_KEY)) == null || timeoutStr.equals("")){
			timeout = 0;
		}else {
			timeout = new Integer(timeoutStr).intValue();
		}
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoJoltConnector::initialize(..)----------------------END.");	
		}
		return true;
	}

	public JoltSession beginJoltSession() throws TuxedoJoltException{
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoJoltConnector::beginJoltSession(..)----------------------START.");	
		}
		JoltSession sess = null;
		// Reads the configuration again for each session, so changed settings apply to the next
		// invocation.
		initialize();
		JoltSessionAttributes sattr = getJoltSessionAttributes();
		try{
		    // SessionException is logged and wrapped, so callers only have to handle
		    // TuxedoJoltException.
		    sess = getJoltSession(sattr, username, userrole, userpassword, apppassword);
		}catch(SessionException se){
			ResSystem.getLog().reportException(se, se.getMessage());
			throw new TuxedoJoltException(TuxedoJoltException.TUXEDO_SESSION_ERROR,se.getLocalizedMessage());	
		}
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoJoltConnector::beginJoltSession(..)----------------------END.");	
		}
		return sess;
	}

	/**
	 * Returns the same service object it was given, which now carries the reply fields; each Jolt
	 * failure type maps to its own TuxedoJoltException code.
	 */
	public JoltRemoteService invokeJoltRemoteService(
			JoltRemoteService service, JoltTransaction trans) throws TuxedoJoltException{
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoJoltConnector::invokeJoltRemoteService(..)----------------------START.");	
		}
		try{
			// When useTransaction is false, trans is null and the commit and rollback calls are
			// skipped, so the null is never dereferenced in this method.
			service.call(trans);
			if(useTransaction){
			    trans.commit();
			}
		}catch(TransactionException te){
			ResSystem.getLog().reportException(te, te.getLocalizedMessage());
			// Rolls back before rethrowing so the failed call leaves no open transaction.
			if(useTransaction){
			    trans.rollback();
			}
			throw new TuxedoJoltException(TuxedoJoltException.TUXEDO_TRANS_ERROE,te.getLocalizedMessage());		
		}catch(ServiceException se){
			ResSystem.getLog().reportException(se, se.getLocalizedMessage());
			if(useTransaction){
			    trans.rollback();
			}
			throw new TuxedoJoltException(TuxedoJoltException.TUXEDO_SERVICE_ERROR,se.getLocalizedMessage());
		}catch(ApplicationException ae){
			ResSystem.getLog().reportException(ae, ae.getLocalizedMessage());
			if(useTransaction){
			    trans.rollback();
			}
			throw new TuxedoJoltException(TuxedoJoltException.TUXEDO_APP_ERROR,ae.getLocalizedMessage());
		}
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoJoltConnector::invokeJoltRemoteService(..)----------------------END.");	
		}
		return service;
	}
	
	/**
	 * Copies only the settings that are present: a numeric timeout such as an idle timeout of 300
	 * becomes IDLETIMEOUT 300, while a missing or empty value leaves that attribute untouched.
	 */
	public JoltSessionAttributes configJoltSessionAttributes(JoltSessionAttributes sattr){				
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoJoltConnector::configJoltSessionAttributes(..)----------------------START.");	
		}
		// Reads the section afresh into a local that shadows the field, so this method does not
		// depend on initialize having run.
		Properties config = ResSystem.getConfig().getSection(JOLT_SESSION_ATTRIBUTE_KEY);
		String joltSessionProperty = null;

		if((joltSessionProperty=config.getProperty(JOLT_SESSION_IDLETIMEOUT_KEY)) != null && !joltSessionProperty.equals("")){
			sattr.setInt("IDLETIMEOUT",new Integer(joltSessionProperty).intValue());
		}	
		if((joltSessionProperty=config.getProperty(JOLT_SESSION_SENDTIMEOUT_KEY)) != null && !joltSessionProperty.equals("")){
			sattr.setInt("SENDTIMEOUT",new Integer(joltSessionProperty).intValue());
		}
		if((joltSessionProperty=config.getProperty(JOLT_SESSION_RECVTIMEOUT_KEY)) != null && !joltSessionProperty.equals("")){
			sattr.setInt("RECVTIMEOUT",new Integer(joltSessionProperty).intValue());
		}
		// Unlike the timeouts, an empty address string is still copied.
		if((joltSessionProperty=config.getProperty(JOLT_SESSION_APPADDRESS_KEY)) != null){
			sattr.setString("APPADDRESS",joltSessionProperty);	
		}
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoJoltConnector::configJoltSessionAttributes(..)----------------------END.");	
		}
		return sattr;
	}
	
	public boolean useTuxedoTransaction(){
		return	this.useTransaction;
	}
	
	public Object invokeService(MessageHandler msgHandler) throws TuxedoJoltException {
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoJoltConnector::invokeService(..)----------------------START.");	
		}
		JoltSession sess = beginJoltSession();
		// Null when transactions are off; invokeJoltRemoteService skips commit and rollback in
		// that case.
		JoltTransaction trans = getJoltTransaction(timeout, sess);
		JoltRemoteService service = getJoltRemoteService(servicename, sess);
		// The request fields are written into the service before the call. Reply fields are read
		// from the same object afterwards. The session ends whether or not the call succeeds.
		try{
			msgHandler.processInputMessage(service);
			invokeJoltRemoteService(service, trans);
		}finally{
			endJoltSession(sess);
		}
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("TuxedoJoltConnector::invokeService(..)----------------------END.");	
		}
		// Runs after the session has ended and reads the reply from the service object the call
		// filled; if the call throws, this line is skipped and no output is built.
		return msgHandler.processOutputMessage(service);
	}	
}
