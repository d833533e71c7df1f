/*
 * Base for brokers whose processFunction calls an Enterprise JavaBean. invoke signals a send
 * event, runs processFunction and signals a receive event with its result, turning failures into
 * keyed TransactionProcessingExceptions. getEJBConnection builds an EJBConnection from the "EJB
 * Container" configuration plus the jndi and homeClass fields, so subclasses must fill those
 * through setJNDI and setHomeClass first.
 */
package com.zalroren.ua.adapter.connectors.tech.ejb;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.ua.adapter.connectors.tech.ObjectInvokingBroker;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public abstract class EJBBroker extends ObjectInvokingBroker {
    public static final String CONFIG_ENTRY = "Adapter Environment";
    public static final String CONFIG_NAME = "Name";
    
    protected String jndi;
    protected String homeClass;
   
    protected abstract void setHomeClass(String key);
    protected abstract void setJNDI(String key);
    
    protected abstract Object processFunction() 
    	throws RemoteException, CreateException, NamingException;
    
    /**
     * Unlike the CORBA brokers the key is the raw code with no prefix: "12" throws keyed "12",
     * while "0" passes.
     */
    protected void checkResponseCodeForErrors(String errcode) {
    	if(Integer.parseInt(errcode) == SUCCESS_CODE)
    		return;
        throw createException(new ErrorStatus("Error response").asKeyedErrorStatus(errcode));
    }

	public String getConnectionType() {
		return ResSystem.getConfig().getProperty(CONFIG_ENTRY, CONFIG_NAME);
	}
   
	protected EJBConnection getEJBConnection(){
		String url = ResSystem.getConfig().getProperty("EJB Container", "URL");
		String contexfactory = ResSystem.getConfig().getProperty("EJB Container",
				"ContextFactory");
		// jndi and homeClass are read now, so a field still null here reaches the connection as
		// null.
		return new EJBConnection(url, contexfactory, jndi, homeClass);
	}
    protected Object invoke() throws TransactionProcessingException {
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("EJBBroker::invoke(..)----------------------START.");
        }
        Object ret = null;
        try {
            // This event is inside the try, so a failure while signalling it is reported as
            // EJB-102.
            ResSystem.getEvents().signalEvent("TxBroker about to send", this, null);
            ret = processFunction();
        } catch (CreateException ce) {
            ResSystem.getLog().reportException(ce,
                    "EJBHome Create failed " + ce.getMessage());
            throw new TransactionProcessingException(
                    new ErrorStatus(ce.getMessage()).asKeyedErrorStatus("EJB-100"), this);
        } catch (java.rmi.RemoteException rme) {
            ResSystem.getLog().reportException(rme,
                    "Remote invoke Method failed " + rme.getMessage());
            throw new TransactionProcessingException(
                    new ErrorStatus(rme.getMessage()).asKeyedErrorStatus("EJB-101"), this);
        } catch (Exception ex) {
            ResSystem.getLog().reportException(ex, ex.getMessage());
            throw new TransactionProcessingException(
                    new ErrorStatus(ex.getMessage()).asKeyedErrorStatus("EJB-102"), this);
        }
        // Reached only on success, so listeners see a receive event only for calls that returned.
        ResSystem.getEvents().signalEvent("TxBroker received response", this, ret);
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("EJBBroker::invoke(..)----------------------END.");
		}
        return ret;
    }
}
