/*
 * Template for calling a Tuxedo service over Jolt. Subclasses supply the session settings, the
 * session start, the transaction switch and the service call, while this class builds the
 * attribute object, sessions, optional transactions and remote service handles. A caller begins a
 * session, asks for a transaction, wraps a named service, invokes it and ends the session.
 */
package com.zalroren.ua.adapter.connectors.tech.tuxedo;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;
import bea.jolt.JoltTransaction;
import bea.jolt.SessionException;

import com.zalroren.base.logs.DebuggingLog;

import java.util.Properties;

public abstract class BaseTuxedoJolt implements TuxedoJoltConstants {	
	
	/**
	 * Creates an empty attribute set and hands it to the subclass hook to fill, returning whatever
	 * that hook returns.
	 */
	public JoltSessionAttributes getJoltSessionAttributes(){
		JoltSessionAttributes sattr = new JoltSessionAttributes();
		if(DebuggingLog.willPrintDetailedInfo()){
			DebuggingLog.printDetailedInfo("JoltSessionAttributes sattr created.");
		}
		return configJoltSessionAttributes(sattr);
	}
	
	public abstract JoltSessionAttributes configJoltSessionAttributes(JoltSessionAttributes sattr);
	
	public abstract Properties getTuxedoJoltConfigurationProperties();
	
	public JoltSession getJoltSession(JoltSessionAttributes sattr,String username,String userrole,String userpassword,String apppassword) throws SessionException{
		return new JoltSession(sattr,username,userrole,userpassword,apppassword);
	}
	
	/**
	 * Returns null when the subclass turns transactions off, so callers must check
	 * useTuxedoTransaction before commit or rollback.
	 */
	public JoltTransaction getJoltTransaction(int timeout, JoltSession sess){
		if(!useTuxedoTransaction()){
			return null;
		}
		return new JoltTransaction(timeout, sess);
	}
	
	public abstract boolean useTuxedoTransaction();
	
	public JoltRemoteService getJoltRemoteService(String servicename, JoltSession sess){
		return new JoltRemoteService(servicename, sess);
	}
	
	public abstract JoltRemoteService invokeJoltRemoteService(JoltRemoteService service,JoltTransaction trans) throws TuxedoJoltException;
	
	public abstract JoltSession beginJoltSession() throws TuxedoJoltException;
	
	/**
	 * sess must be non-null, since endSession is called on it directly.
	 */
	public void endJoltSession(JoltSession sess){
		sess.endSession();
	}
}
