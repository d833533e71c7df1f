package com.zalroren.ua.adapter.connectors.app.ldap;

import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.ua.adapter.connectors.app.Connection;
import com.zalroren.ua.adapter.exceptions.DataException;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Holds the JNDI settings for one directory connection and the context last opened with them.
 */
public class LDAPConnection implements Connection {

	public DirContext ctx;
	Hashtable env;

	private String ldapUrl;
	private String managerDn;
	private String managerPassword;
	private String authType;
	private String contextFactory;

	/** Getter for property AUTH_TYPE.
	 * @return Value of property AUTH_TYPE.
	 */
	public String getAUTH_TYPE() {
		return this.authType;
	}

	/** Setter for property AUTH_TYPE.
	 * @param AUTH_TYPE New value of property AUTH_TYPE.
	 */
	public void setAUTH_TYPE(String AUTH_TYPE) {
		this.authType = AUTH_TYPE;
	}

	/** Getter for property CONTEXT_FACTORY.
	 * @return Value of property CONTEXT_FACTORY.
	 */
	public String getCONTEXT_FACTORY() {
		return this.contextFactory;
	}

	/** Setter for property CONTEXT_FACTORY.
	 * @param CONTEXT_FACTORY New value of property CONTEXT_FACTORY.
	 */
	public void setCONTEXT_FACTORY(String CONTEXT_FACTORY) {
		this.contextFactory = CONTEXT_FACTORY;
	}

	/** Getter for property LDAP_URL.
	 * @return Value of property LDAP_URL.
	 */
	public String getLDAP_URL() {
		return this.ldapUrl;
	}

	/** Setter for property LDAP_URL.
	 * @param LDAP_URL New value of property LDAP_URL.
	 */
	public void setLDAP_URL(String LDAP_URL) {
		this.ldapUrl = LDAP_URL;
	}

	/** Getter for property MANAGER_DN.
	 * @return Value of property MANAGER_DN.
	 */
	public String getMANAGER_DN() {
		return this.managerDn;
	}

	/** Setter for property MANAGER_DN.
	 * @param MANAGER_DN New value of property MANAGER_DN.
	 */
	public void setMANAGER_DN(String MANAGER_DN) {
		this.managerDn = MANAGER_DN;
	}

	/** Getter for property MANAGER_PASSWORD.
	 * @return Value of property MANAGER_PASSWORD.
	 */
	public String getMANAGER_PASSWORD() {
		return this.managerPassword;
	}

	/** Setter for property MANAGER_PASSWORD.
	 * @param MANAGER_PASSWORD New value of property MANAGER_PASSWORD.
	 */
	public void setMANAGER_PASSWORD(String MANAGER_PASSWORD) {
		this.managerPassword = MANAGER_PASSWORD;
	}

	/**
	 * Builds a new environment and context on every call and replaces ctx. Call release first if
	 * an earlier context must be closed.
	 */
	public DirContext getConnection() throws LDAPException {
		try {
			// All five properties must be set before this call. Hashtable rejects null values, so
			// a missing setting throws NullPointerException here.
			env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
			env.put(Context.PROVIDER_URL, ldapUrl);
			env.put(Context.SECURITY_AUTHENTICATION, authType);
			env.put(Context.SECURITY_PRINCIPAL, managerDn);
			env.put(Context.SECURITY_CREDENTIALS, managerPassword);
			// make a connection to the ldap server
			ctx = new InitialDirContext(env);
		} catch (Exception e) {
			// Any failure, including a missing setting, is reported with code 199 and only the
			// cause's message.
			throw new LDAPException(LDAPException.LDAP_CONNECT_ERROR,
					"Can not connect to LDAP Server! " + e.getMessage());
		}
		return this.ctx;
	}

	public void release() throws DataException {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPDataConnector::release(..) --------------- START");

		// When no context was ever opened, this only logs.
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException e) {
				// A failed close reuses code 199, the same as a failed connect.
				throw new LDAPException(
						199,
						"Can not release from LDAP Server! " + e.getMessage());
			}
		}

		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPDataConnector::release(..) --------------- END");
	}
}
