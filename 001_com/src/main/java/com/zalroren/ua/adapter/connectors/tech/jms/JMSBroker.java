package com.zalroren.ua.adapter.connectors.tech.jms;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.ua.adapter.common.Constants;
import com.zalroren.ua.adapter.connectors.tech.ObjectInvokingBroker;

import javax.jms.Message;

public abstract class JMSBroker extends ObjectInvokingBroker implements Constants {

    //connection used for this broker.
    private JMSConnection connection;

    //JMS message
    private Message message;

    /**
	 * @return Returns the message.
	 */
	public Message getMessage() {
		return message;
	}

	/**
	 * @param message The message to set.
	 */
	public void setMessage(Message message) {
		this.message = message;
	}

	/**
     * Retrieve the JMS provider URL.
     *
     * @return URL
     */
    private String getUrl() {
    	// Configuration is read on every call, so a changed value applies to the next connection
    	// created.
    	return ResSystem.getConfig().getProperty("JMS Connection", "ProviderUrl", "tcp://localhost:3035/");
    }

    /**
     * Retrieve the provider context factory.
     *
     * @return
     */
    private String getFactory() {
    	return ResSystem.getConfig().getProperty("JMS Connection", "ContextFactory", "org.exolab.jms.jndi.InitialContextFactory");
    }

    /**
     * Retrieve a timeout value (in milliseconds) from the configuration.
     *
     * @return
     */
    public long getTimeout() {
    	// Parsed on every call, so a non-numeric value throws NumberFormatException. Zero makes
    	// sendRecieve wait without a time limit.
    	return Long.parseLong(ResSystem.getConfig().getProperty("JMS Connection", "Timeout", "60000"));
    }
    
    /**
     * @return boolean.
     */
    private boolean useConnectionPool() {
    	return ResSystem.getConfig().getBooleanProperty("JMS Connection", "UseConnectionPool", false);
    }
    
    /**
     * Retrieve the connection factory name.
     *
     * @return
     */
    private String getConnectionFactory() {
    	return ResSystem.getConfig().getProperty("JMS Connection", "ConnectionFactory", "ConnectionFactory");
    }

    /**
     * Override abstract method to check for specific error.
     *
     * @param responseCode String.
     * @see com.zalroren.ua.adapter.connectors.tech.ObjectInvokingBroker#checkResponseCodeForErrors(String)
     */
    @Override
    protected void checkResponseCodeForErrors(String responseCode) {
        //if the attempt was a success return.
        if (Integer.parseInt(responseCode) == 0) {
            return;
        }
        // Any non-zero code, negative included, becomes a keyed error. A non-numeric code has
        // already failed in parseInt with NumberFormatException.
        throw createException(new ErrorStatus("Error response").asKeyedErrorStatus(responseCode));
    }
    
    /**
     * @return String
     */
    public abstract String getSenderDestinationName();
    
    /**
     * @return String
     */
    public abstract String getRecvDestinationName();
    
    /**
     * @return boolean
     */
    public abstract boolean isAsynchronous();
	    
    /**
     * Creates the connection, either from the pool or directly, and keeps it for this broker.
     *
     * @return JMSConnection
     */
    protected JMSConnection getJMSConnection()
    throws JMSException
    {
    	// The pool path needs a context registered earlier under the same URL and does not use the
    	// ContextFactory setting. The direct path builds its own JNDI context from both settings.
    	if (useConnectionPool()) {
        	connection = JMSConnectionPool.getInstance().createConnection(getUrl(), getConnectionFactory(), getSenderDestinationName(), getRecvDestinationName());
        } else {
        	connection = new JMSConnection(getUrl(),  getFactory(), getConnectionFactory(), getSenderDestinationName(), getRecvDestinationName());
        }
    	return connection;
    }

    /**
     * This method gets the connection type.
     *
     * @return String
     */
    @Override
    public String getConnectionType() {
        if (useConnectionPool()) {
        	return "UsePool";
        }
        else {
        	return "ShortConnection";
        }
    }
    
    /**
     * @param message
     * @throws TransactionProcessingException
     */
    public void send(Message message)
    throws TransactionProcessingException, JMSException
    {
    	if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("JMSBroker::send(..)----------------------START.");
        }

        // Precondition: getJMSConnection must have been called first, because connection is only
        // assigned there.
        connection.quickSender(message);
		
        if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("JMSBroker::send(..)----------------------END.");
        }
    }

    /**
     * @param message
     * @return Message
     * @throws TransactionProcessingException, JMSException
     */
    protected Message sendRecieve(Message message)
    throws TransactionProcessingException, JMSException
    {
    	if (DebuggingLog.willPrintDetailedInfo()) {
            DebuggingLog.printDetailedInfo("JMSBroker::sendRecieve(..)----------------------START.");
        }
    	
    	Message msgReturned;
    	try {
        	// createSender reuses an existing producer. start must come before receive, or no
        	// message is delivered to the consumer created below.
        	connection.createSender();
    		connection.start();
        	connection.getSender().send(message);
	        // A transacted session delivers the request only when it commits, so it commits here,
	        // before the wait; closeSession commits the receive.
	        if (connection.getSession().getTransacted()) {
	        	connection.getSession().commit();
	        }
	        connection.closeSender();

	        connection.createConsumer();
	        // A timed receive returns null when nothing arrives in time. A timeout of zero blocks
	        // until a message arrives.
	        if (getTimeout() != 0) {
			    msgReturned = connection.getReceiver().receive(getTimeout());
	        }
	        else {
	        	msgReturned = connection.getReceiver().receive();
	        }
	        // Close order is consumer, then session (which commits), then the underlying
	        // connection, which is closed on an error too (closing it closes the rest).
	        connection.closeConsumer();

	        connection.closeSession();
		} catch (javax.jms.JMSException jmsEx) {
			ResSystem.getLog().reportException(jmsEx, jmsEx.getLocalizedMessage());
			throw new JMSException("send and recieve failed.", JMSException.SEND_RECIEVE_MESSAGE_FAILED, jmsEx);
		} finally {
	        connection.closeConnection();
		}
		
	    if (DebuggingLog.willPrintDetailedInfo()) {
	        DebuggingLog.printDetailedInfo("JMSBroker::sendRecieve(..)----------------------END.");
	    }
	    // May be null when the timeout elapses without a reply.
	    return msgReturned;
    }
}
