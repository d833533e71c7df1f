/*
 * Holds the proxy settings read from an Http-Proxy element (hostname, port, user and password),
 * all as raw text, which the definition parser attaches to a WebMethod.
 */
package com.zalroren.ua.adapter.connectors.app.web;

public class ProxyConfiguration {
    private String hostname;

    /**
     * Kept as the Port element's text, not parsed into a number.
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
