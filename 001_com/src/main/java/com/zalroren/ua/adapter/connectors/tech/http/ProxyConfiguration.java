/*
 * Plain holder for a proxy's host, port, user name and password, each set and read through its own
 * accessor with no checks.
 */
package com.zalroren.ua.adapter.connectors.tech.http;

/**
 * Configuration items for accessing a proxy
 */
public class ProxyConfiguration {

    private String hostname;
    /**
     * The port is kept as text, and no parsing or range check happens in this class.
     */
    private String portNum;
    private String user;
    private String password;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPortNum() {
        return portNum;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPortNum(String portNum) {
        this.portNum = portNum;
    }
}
