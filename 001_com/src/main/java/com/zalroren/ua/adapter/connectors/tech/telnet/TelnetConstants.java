/*
 * Holds the configuration section name and the property keys that TelnetBroker reads to connect,
 * log in and time out a telnet session.
 */
package com.zalroren.ua.adapter.connectors.tech.telnet;

public abstract interface TelnetConstants {

	static String PASSWORD_PROMPT = "PasswordPrompt";

	static String LOGIN_PROMPT = "LoginPrompt";

	static String LOGIN_ERROR_PROMPT = "LoginErrorPrompt";

	static String PROMPT = "Prompt";

	static String PASSWORD = "Password";

	static String USER = "User";

	static String ENCODING = "Encoding";

	static String PORT_NUMBER = "PortNumber";

	static String HOST_NAME = "HostName";

	static String TIME_OUT = "Timeout";

	static String SERVER_CONNECTION_SECTION = "Server Connection";

}
