/*
 * Keeps a static table of JNDI contexts keyed by provider URL and builds JMS connections from
 * them. A context must first be registered with one of the addContext methods. createConnection
 * then finds that context by URL, looks up the connection factory and destinations in it, and
 * wraps the resulting connection in a JMSConnection. The contexts stay open across connections and
 * are closed only by releaseContext or release, while each JMSConnection is closed on its own
 * through closeConnection.
 */
package com.zalroren.ua.adapter.connectors.tech.jms;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Pool of JNDI contexts used to create JMS connections.
 */
public class JMSConnectionPool {

    /** the contexts.*/
    private static Hashtable contexts = new Hashtable();
    
    /** the static pool instance.*/
    private static JMSConnectionPool instance = new JMSConnectionPool();

    /**
     * @return Returns the instance.
     */
    public static JMSConnectionPool getInstance() {
        return instance;
    }

    /**
     * @param url String.
     * @param factoryName String.
     * @throws JMSException
     */
    public static void addContext(String url, String factoryName)
   	throws JMSException {
        // A second call with the same URL replaces the earlier table entry, and the earlier
        // context is not closed here.
        InitialContext context = null;
        Hashtable props = null;
        try {
            props = new Hashtable();
            props.put(Context.INITIAL_CONTEXT_FACTORY, factoryName);
            props.put(Context.PROVIDER_URL, url);
            context = new InitialContext(props);
            contexts.put((String) props.get(Context.PROVIDER_URL), context);
        } catch (NamingException ne) {
        	ResSystem.getLog().reportException(ne, ne.getLocalizedMessage());
        	throw new JMSException("Initial Context failed.", 
        			JMSException.INITIAL_CONTEXT_FAILED, ne);
        }      		
    }
    
    /**
     * @param props Hashtable.
     * @throws JMSException
     */
    public static void addContext(Hashtable props)
   	throws JMSException {
        InitialContext context = null;
        try {
            context = new InitialContext(props);
            // The table is keyed by the PROVIDER_URL entry, so props must hold one, since a null
            // key makes Hashtable.put throw NullPointerException.
            contexts.put((String) props.get(Context.PROVIDER_URL), context);
        } catch (NamingException ne) {
        	ResSystem.getLog().reportException(ne, ne.getLocalizedMessage());
        	throw new JMSException("Initial Context failed.", 
        			JMSException.INITIAL_CONTEXT_FAILED, ne);
        }      		
    }
    
    /**
     * @param url String.
     * @return Context
     * @throws JMSException
     */
    protected Context findContext(String url)
    throws JMSException {
    	Object object = contexts.get(url);
        // A URL never registered through addContext, or already released, fails here with
        // CONTEXT_NOT_FOUND, and no context is created on demand.
        if (object == null) {
        	throw new JMSException("no connection initialized.", JMSException.CONTEXT_NOT_FOUND);
        }
        return (Context) object;
    }

    public static void closeConnection(JMSConnection jmsConnection)
    throws JMSException {
        // A missing wrapper or a wrapper without a connection is skipped, and a failing close is
        // only logged, so error paths can call this without raising a second exception.
        if (jmsConnection == null || jmsConnection.getConnection() == null) {
        	return;
        }
        try {
			jmsConnection.getConnection().close();
		} catch (javax.jms.JMSException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
    }

    /**
     * create the specified connection.
     *
     * @param url String.
     * @param factoryName String.
     * @param senderDestName String.
     * @param recvDestName String.
     * @return JMSConnection.
     * @throws JMSException
     */
    public JMSConnection createConnection(String url, String factoryName,
    					String senderDestName, String recvDestName)   		
    throws JMSException {
    	// Here factoryName is the JNDI name of the connection factory, looked up in the registered
    	// context, not a context factory class.
    	Context context = findContext(url);

        Connection connection = null;
        Destination senderDest = null;
        Destination recvDest = null;
        ConnectionFactory connectionFactory = null;
        
        // Look up the ConnectionFactory
        try {
            connectionFactory = (ConnectionFactory) context.lookup(factoryName);
            connection = connectionFactory.createConnection();
            senderDest = (Destination) context.lookup(senderDestName);
            // With a null or empty receive name, recvDest stays null and only the sender
            // destination is required.
            if (!StringFunctions.isNullOrEmpty(recvDestName)) {
                recvDest = (Destination) context.lookup(recvDestName);
            }
        } catch (NamingException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			// A connection already created is closed when a lookup fails.
			closeConnection(new JMSConnection(connection, senderDest, recvDest));
        	throw new JMSException("look up factory failed.", 
        			JMSException.CREATE_CONNECTION_FAILED, e);
        } catch (javax.jms.JMSException e) {
			// Only createConnection throws this type inside the try, so no connection exists yet
			// to close.
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        	throw new JMSException("create connection failed.", 
        			JMSException.CREATE_CONNECTION_FAILED, e);
        }
        
        // A lookup that returns null leaves senderDest null, and the connection is then closed
        // before failing.
        if (connection == null || senderDest == null) {
        	closeConnection(new JMSConnection(connection, senderDest, recvDest));
        	throw new JMSException("create connection failed.", JMSException.CREATE_CONNECTION_FAILED);
        }
        return new JMSConnection(connection, senderDest, recvDest);
    }

    /**
     *
     * @param url String.
     * @throws JMSException
     */
    public void releaseContext(String url)
    throws JMSException {
        try {
            // If close throws, remove is skipped and the entry stays in the table.
            Context context = (Context) contexts.get(url);
            if (context != null) {
            	context.close();
            }
            contexts.remove(url);
        } catch (NamingException ne) {
        	ResSystem.getLog().reportException(ne, ne.getLocalizedMessage());
        	throw new JMSException("Closed Context failed.", 
        			JMSException.ClOSED_CONTEXT_FAILED, ne);
        }
    }

    public void release()
    throws JMSException {
    	// Each context is closed in turn, a failing close is logged and the loop goes on, and the
    	// table is cleared afterwards whatever failed.
    	Enumeration enumerationList = contexts.elements();
        while (enumerationList.hasMoreElements()) {
            try {
                Context context = (Context) enumerationList.nextElement();
                if (context != null) {
                	context.close();
                }
            } catch (NamingException ne) {
            	ResSystem.getLog().reportException(ne, ne.getLocalizedMessage());
            }
        }           
        contexts.clear();
    }
}
