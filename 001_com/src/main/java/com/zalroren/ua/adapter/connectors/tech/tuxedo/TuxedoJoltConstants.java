package com.zalroren.ua.adapter.connectors.tech.tuxedo;

/**
 * Provide a set of constants to identify parameters in the 
 * initialization file. 
 *
 *
 *
 **/
public interface TuxedoJoltConstants {

	/**
	 * Name of the configuration section that holds every key below; all three connectors read
	 * their settings from this one section.
	 */
	public final String JOLT_SESSION_ATTRIBUTE_KEY = "MyTuxedo";
	/* Identify the tags for MyTuxedo session attributes record. */
	/* Username associated with the session. */
	public final String JOLT_SESSION_USERNAME_KEY = "UserName"; 
	/* User role associated with the session */
	public final String JOLT_SESSION_USERROLE_KEY = "UserRole";
	/* User password associated with the session. */ 
	public final String JOLT_SESSION_USERPASSWORD_KEY = "UserPassword";
	/* The application password associated with the session. */
	public final String JOLT_SESSION_APPPASSWORD_KEY = "AppPassword";
	/* This key identifies the tag for the application address. */
	public final String JOLT_SESSION_APPADDRESS_KEY = "AppAddress";
	/* The timeout in seconds value indicates how long a session can remain 
	 * idle before it is shutdown by the server. */
	public final String JOLT_SESSION_IDLETIMEOUT_KEY = "IdleTimeout";
	/* This value specifies a maximum period of time in seconds for which 
	 * the current client session can participate in a transaction. 
	 * Once the timeout value is exceeded, the session marks the transaction 
	 * as TXTIMEOUT_ONLY and it must be rolled back. */
	public final String JOLT_SESSION_SESSIONTIMEOUT_KEY = "TransactionTimeout";
	/* The value for this key should contain the number of milliseconds 
	 * that the client will wait for a send to complete. */
	public final String JOLT_SESSION_SENDTIMEOUT_KEY = "SendTimeout";
	/* The value for this key should contain the number of milliseconds 
	 * that the client will wait for a receive to complete. */
	public final String JOLT_SESSION_RECVTIMEOUT_KEY = "RecvTimeout";
	
	/**
	 * Key for the secondary address; the pooled connectors pass it to the pool as the only backup
	 * address.
	 */
	public final String SECONDARY_SERVER_ADDRESS = "SndAppAddress";
	public final String JOLT_SESSION_SERVICENAME_KEY = "ServiceName";
	public final String JOLT_SESSION_USETRANSACTION_KEY = "UseTransaction";
	
	public final String JOLT_SESSION_USE_POOL = "UsePool";
	/**
	 * MinConn and MaxConn are parsed as integers with no default, so both must be present and
	 * numeric for the pooled connectors to load.
	 */
	public final String JOLT_SESSION_POOL_MIN = "MinConn";
	public final String JOLT_SESSION_POOL_MAX = "MaxConn";
}
