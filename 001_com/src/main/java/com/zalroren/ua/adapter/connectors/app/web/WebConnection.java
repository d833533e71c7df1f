package com.zalroren.ua.adapter.connectors.app.web;

import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.connectors.app.Connection;

import org.apache.commons.httpclient.HttpClient;

/**
 * implements a connection to www
 */
public class WebConnection implements Connection {

    public static String CONFIG_NAME = "MyWeb";

    public String key = null;

    private HttpClient client;

    private String host;

    private String protocol;

    /**
     * Pool bookkeeping flag. setUsed also refreshes lastModifyTime, which the pool cleanup
     * compares against CycleTime.
     */
    private boolean used = false;

    private long lastModifyTime = System.currentTimeMillis();

    /**
     * default ctor
     */
    public WebConnection() {
    }

    /**
     * ctor
     * 
     * @param key
     */
    public WebConnection(final String key) {
        this.key = key;
    }

    /**
     * resets the lastModify value (to now)
     */
    protected synchronized void resetLastModifyTime() {
        lastModifyTime = System.currentTimeMillis();
    }

    /**
     * as lastModifyTime protected getter
     * 
     * @return lastModifyTime
     */
    protected long getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * checks if the connection is allready used
     * 
     * @return boolean
     */
    protected boolean isUsed() {
        return used;
    }

    /**
     * sets connection to used
     * 
     * @param used
     */
    protected void setUsed(final boolean used) {
        this.used = used;
        resetLastModifyTime();
    }

    /**
     * @return host, with the port when it is not the default one
     */
    public String getHost() {
        return host;
    }

    /**
     * sets host
     * 
     * @param host
     */
    public void setHost(final String host) {
        this.host = host;
    }

    /**
     * @return protocol (http or https) of the host
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * sets protocol
     * 
     * @param protocol
     */
    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    /**
     * puts the connection back to the pool; drops the client instead when pooling is disabled or the key ends
     * with "$$"
     * 
     * @throws WebException
     */
    public void release() throws WebException {

        // Pooling is opt-in: Adapter.ConnectionPool defaults to false, so by default the client is
        // discarded on release.
        boolean useConnectionPool = ResSystem.getConfig().getBooleanProperty(CONFIG_NAME, "Adapter.ConnectionPool",
                false);

        // A key ending in "$$" is never returned to the pool, even when pooling is on.
        if ((key != null && key.endsWith("$$")) || !useConnectionPool) {
            client = null;
            return;
        } else {
            WebConnectionPool.releaseConnection(this);
        }

    }

    /**
     * @return the http client, created with the configured connection timeout on first use
     */
    public HttpClient getClient() {
        // HttpTimeout is in seconds, so the default 3 gives 3000 ms. It is read on every call but
        // applied only when a new client is created.
        int timeout = ResSystem.getConfig().getIntegerProperty(
                CONFIG_NAME, "HttpTimeout", 3) * 1000;

        if (client == null) {
        	client = new HttpClient();
            client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
        }
        return client;

    }

    /**
     * getter
     * 
     * @return key
     */
    protected String getKey() {
        return key;
    }

    /**
     * @param key
     */
    protected void setKey(final String key) {
        this.key = key;
    }

}
