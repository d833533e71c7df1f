package com.zalroren.ua.adapter.connectors.tech.jms;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JMSConnection.
 */
public class JMSConnection {

    //connection.
    private Connection connection = null;
    
    //the sender destination.
    private Destination senderDest;
    
    //the receiver destination.
    private Destination recvDest;

    //the session object
    private Session session = null;

    //the sender
    private MessageProducer sender = null;

    //the receiver
    private MessageConsumer receiver = null;

    /**
     * Parameterized constructor.
     *
     * @param connection the connection object.
     * @param senderDest the senderDest object.
     * @param recvDest the recvDest object.
     */
    public JMSConnection(Connection connection, Destination senderDest, Destination recvDest) {
        // The arguments are stored without checks. recvDest may be null, as the pool passes it
        // when no receive name is given.
        super();
        this.connection = connection;
        this.senderDest = senderDest;
        this.recvDest = recvDest;
    }

    /**
     * Parameterized constructor.
     *
     * @param url String.
     * @param factoryName String.
     * @param connectionFactoryName String.
     * @param senderDestName String.
     * @param recvDestName String.
     * @throws JMSException
     */
    public JMSConnection(String url, String factoryName,
                	String connectionFactoryName, String senderDestName, String recvDestName )
    throws JMSException {
        super();
        Hashtable props = null;
        InitialContext context = null;
        ConnectionFactory connectionFactory = null;

        // Obtain a JNDI connection
        try {
            // No authentication is sent, and a referral raises ReferralException instead of being
            // followed.
            props = new Hashtable();
            props.put(Context.INITIAL_CONTEXT_FACTORY, factoryName);
            props.put(Context.PROVIDER_URL, url);
            props.put(Context.SECURITY_AUTHENTICATION, "none");
            props.put(Context.REFERRAL, "throw");
            context = new InitialContext(props);
        } catch (NamingException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        	throw new JMSException("Initial Context failed.", 
    				JMSException.INITIAL_CONTEXT_FAILED, e);
        }
        
        // Look up the ConnectionFactory
        try {
            connectionFactory = (ConnectionFactory) 
            	context.lookup(connectionFactoryName);
            this.connection = connectionFactory.createConnection();
            this.senderDest = (Destination) context.lookup(senderDestName);
            // The receive destination is optional and stays null when no name is given, so
            // createConsumer needs a name to have been supplied.
            if (!StringFunctions.isNullOrEmpty(recvDestName)) {
                this.recvDest = (Destination) context.lookup(recvDestName);
            }
        } catch (NamingException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			// A connection already created is closed when a lookup fails.
			closeConnection();
        	// These two branches only log the cause; it is not attached to the thrown exception.
        	throw new JMSException("look up factory failed.", JMSException.CREATE_CONNECTION_FAILED);
        } catch (javax.jms.JMSException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        	throw new JMSException("create connection failed.", JMSException.CREATE_CONNECTION_FAILED);
        }
        // lookup can return null without throwing, and both the connection and the send
        // destination are required.
        if (this.connection == null || this.senderDest == null) {
        	closeConnection();
        	throw new JMSException("create connection failed.", JMSException.CREATE_CONNECTION_FAILED);
        }
    }

	/**
	 * @return Returns the receiver.
	 */
	protected MessageConsumer getReceiver() {
		return receiver;
	}

	/**
	 * @param receiver The receiver to set.
	 */
	protected void setReceiver(MessageConsumer receiver) {
		this.receiver = receiver;
	}

	/**
     * Start the connection.
     */
    public void start()
    throws JMSException {
    	try {
            connection.start();
		} catch (javax.jms.JMSException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        	throw new JMSException("connect start failed.", JMSException.CONNECT_START_FAILED, e);
		}
    }

    public void stop()
    throws JMSException {
    	try {
            connection.stop();
		} catch (javax.jms.JMSException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        	throw new JMSException("connect stop failed.", JMSException.CONNECT_STOP_FAILED, e);
		}
    }

    /**
     * Overwrites the session field. The callers here only call it when no session exists yet.
     */
    public void createSession(boolean transacted, int acknowledgeMode)
    throws JMSException {
    	try {
    		session = connection.createSession(transacted, acknowledgeMode);
		} catch (javax.jms.JMSException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
        	throw new JMSException("create session failed.", JMSException.CREATE_SESSION_FAILED, e);
		}
    }

    /**
     * @throws JMSException
     */
    public void createSender()
    throws JMSException {
    	// A session created here is transacted: sendRecieve commits the send before it waits,
    	// and closeSession commits the receive. An existing session keeps the mode it was created with.
    	try {
			if (session == null) {
			    createSession(true, Session.AUTO_ACKNOWLEDGE);
			}
	        // Repeated calls keep the first producer, so only one is ever created here.
	        if (sender != null) {
	        	return;
	        }
	        
	        sender = session.createProducer(senderDest);
		} catch (javax.jms.JMSException jmsEx) {
			ResSystem.getLog().reportException(jmsEx, "quick send message failed.");
			throw new JMSException("send message failed.", JMSException.SEND_MESSAGE_FAILED, jmsEx);
		}
    }

    /**
     * @throws JMSException
     */
    public void createConsumer()
    throws JMSException {
    	try {
	        // Requires a session from createSender or quickSender, and the receive destination
	        // from the constructor.
	        receiver = session.createConsumer(recvDest);
		} catch (javax.jms.JMSException jmsEx) {
			ResSystem.getLog().reportException(jmsEx, "quick send message failed.");
			throw new JMSException("send message failed.", JMSException.SEND_MESSAGE_FAILED, jmsEx);
		}
    }

    public void closeSession() {
        if (session != null) {
        	try {
    		    // Commit comes before close so that work done in a transacted session takes
    		    // effect. Any failure is ignored.
    		    session.commit();
                session.close();
			} catch (javax.jms.JMSException jmsEx) {
			}
        }
    }

    public void closeSender() {
        if (sender != null) {
        	try {
                sender.close();
			} catch (javax.jms.JMSException jmsEx) {
			}
        }
    }

    public void closeConsumer() {
        if (receiver != null) {
        	try {
                receiver.close();
			} catch (javax.jms.JMSException jmsEx) {
			}
        }
    }

    /**
     * @throws JMSException
     */
    public void quickSender(Message message)
    throws JMSException {
    	try {
			if (session == null) {
			    // The session is not transacted, so the message is delivered on send without a
			    // commit. An existing session keeps its own mode.
			    createSession(false, Session.AUTO_ACKNOWLEDGE);
			}
	        // A new producer is created on every call and replaces the stored one.
	        sender = session.createProducer(senderDest);
	        connection.start();
    	    sender.send(message);
		} catch (javax.jms.JMSException jmsEx) {
			ResSystem.getLog().reportException(jmsEx, "quick send message failed.");
			throw new JMSException("send message failed.", JMSException.SEND_MESSAGE_FAILED, jmsEx);
		}
    }

    /**
     * Close the connection
     *
     * @throws JMSException
     */
    public void closeConnection()
    throws JMSException {
    	// Delegates to the pool, which closes only the underlying Connection. The session,
    	// producer and consumer are closed by their own methods.
    	JMSConnectionPool.closeConnection(this);
    }

	/**
	 * @return Returns the connection.
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * @param connection The connection to set.
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * @return Returns the senderDest.
	 */
	public Destination getSenderDest() {
		return senderDest;
	}

	/**
	 * @param senderDest The senderDest to set.
	 */
	public void setSenderDest(Destination senderDest) {
		this.senderDest = senderDest;
	}

	/**
	 * @return Returns the session.
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * @param session The session to set.
	 */
	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * @return Returns the sender.
	 */
	public MessageProducer getSender() {
		return sender;
	}

	/**
	 * @param sender The sender to set.
	 */
	public void setSender(MessageProducer sender) {
		this.sender = sender;
	}
    
}
