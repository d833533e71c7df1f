/*
 * Declares a telnet connection that connects to a host and port, exposes its raw streams, and
 * disconnects.
 */
package com.zalroren.ua.adapter.connectors.tech.telnet;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Connection to a telnet server.
 */
public interface ITelnetConnector {

	public InputStream getInputStream();
	
	public OutputStream getOutputStream();
	
	public void connect(String host, int port) throws TelnetException;
	
	public void disconnect() throws TelnetException;
}
