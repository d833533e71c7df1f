/*
 * Carries the settings of one request for HttpConnector: URL, method name, charset, parameter and
 * header maps, proxy, credential and the self-signed flag. getHtmlContent makes a relative URL
 * absolute through setUrl, so the object changes when used, and a reuse sends the absolute URL.
 */
package com.zalroren.ua.adapter.connectors.tech.http;

import com.zalroren.ua.adapter.connectors.app.web.Credential;

import java.util.Map;

public class HttpMethod
{
    private String protocol;
    
    /** Url connected */
    private String url;

    /** Connection request method [GET, POST] */
    private String method;

    /** Character set used while transforming character */
    private String charset;

    /** Parameters for HTTP connections */
    private Map httpParams;

    /** Headers for HTTP connections */
    private Map httpHeaders;

    /** Proxy configuration for http connection */
    private ProxyConfiguration proxy;
    
    /** Credential information for a http connection */
    private Credential credential;
    
    /**
     * The lenient https socket factory is used only when this is true and protocol equals "https"
     * in any case.
     */
    private boolean selfSignedCertificate = false;
    
    public HttpMethod() {}

    public String getCharset()
    {
        return charset;
    }

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public Map getHttpHeaders()
    {
        return httpHeaders;
    }

    public void setHttpHeaders(Map httpHeaders)
    {
        this.httpHeaders = httpHeaders;
    }

    public Map getHttpParams()
    {
        return httpParams;
    }

    public void setHttpParams(Map httpParams)
    {
        // Keys and values must be Strings, since setupParameters copies them into String arrays.
        // GET appends them to the URL, and POST sends them as the body.
        this.httpParams = httpParams;
    }

    public String getMethod()
    {
        return method;
    }

    /**
     * This is compared case-insensitively with "get" and "post"; any other value makes
     * getHtmlContent throw HTTP_METHOD_NOT_SUPPORTED.
     */
    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public ProxyConfiguration getProxy()
    {
        return proxy;
    }

    public void setProxy(ProxyConfiguration proxy)
    {
        this.proxy = proxy;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public Credential getCredential()
    {
        return credential;
    }

    public void setCredential(Credential credential)
    {
        this.credential = credential;
    }

    public boolean isSelfSignedCertificate()
    {
        return selfSignedCertificate;
    }

    public void setSelfSignedCertificate(boolean selfSignedCertificate)
    {
        this.selfSignedCertificate = selfSignedCertificate;
    }
}
