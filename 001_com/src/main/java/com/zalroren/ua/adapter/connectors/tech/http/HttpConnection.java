/*
 * Wraps one lazily built Apache Commons HttpClient with a pooling key, the host of the last
 * response, and a used flag with its timestamp. HttpConnector gets the client through getClient
 * and calls release when done. release either drops the client or hands this object to
 * HttpConnectionPool, whose cleanup timer reads isUsed and getLastModifyTime to age it out.
 */
package com.zalroren.ua.adapter.connectors.tech.http;

import com.zalroren.base.core.ResSystem;

import org.apache.commons.httpclient.HttpClient;

public class HttpConnection
{
    public static String CONFIG_NAME = "MyHttp";
    
    public String key = null;

    private HttpClient client;
    
    private String host;
    /**
     * The pool sets this true when it stores the connection. setUsed also restamps lastModifyTime,
     * which the pool's cleanup measures idle age from.
     */
    private boolean used = false;
    
    private long lastModifyTime = System.currentTimeMillis();

    public HttpConnection(String key)
    {
        this.key = key;
    }

    public HttpConnection()
    {

    }
    
    protected synchronized void resetLastModifyTime()
    {
        this.lastModifyTime = System.currentTimeMillis();
    }
    
    protected long getLastModifyTime()
    {
        return lastModifyTime;
    }

    protected boolean isUsed()
    {
        return used;
    }
    
    protected void setUsed(boolean used)
    {
        this.used = used;
        resetLastModifyTime();
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public void release() throws HttpException
    {
        boolean isPoolMode = false;

        isPoolMode = ResSystem.getConfig().getBooleanProperty(CONFIG_NAME, "Adapter.ConnectionPool", false);
        /*
         * Connections whose key ends with "$$" are not pooled, nor is any
         * connection when pooling is off. Drop the client instead.
         */
        if (this.key != null && this.key.endsWith("$$") || !isPoolMode)
        {
            this.client = null;
            return;
        }
        HttpConnectionPool.releaseConnection(this);
    }
    
    public HttpClient getClient()
    {
        // HttpTimeout is in seconds, so the default 3 gives 3000 ms. It is read on every call but
        // applied only when the client is first built.
        int timeout = ResSystem.getConfig().getIntegerProperty(CONFIG_NAME, "HttpTimeout", 3) * 1000;

        if (client == null)
        {
            client = new HttpClient();
            client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
        }
        return client;
    }

    protected String getKey()
    {
        return key;
    }

    protected void setKey(String key)
    {
        this.key = key;
    }
}
