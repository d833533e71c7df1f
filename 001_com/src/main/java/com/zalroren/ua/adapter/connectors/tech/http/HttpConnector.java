package com.zalroren.ua.adapter.connectors.tech.http;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * It is used to fetch specified content from specified URL.
 */
public class HttpConnector
{
    /**
     * Constant, Http connection method name GET.
     */
    public static final String HTTP_METHOD_GET = "get";

    /**
     * Constant, Http connection method name POST.
     */
    public static final String HTTP_METHOD_POST = "post";

    /**
     * Constant, HTTP connection protocol.
     */
    public static final String HTTP_PROTOCOL = "http";

    /**
     * Constant, HTTPS connection protocol.
     */
    public static final String HTTPS_PROTOCOL = "https";

    /**
     * Constant, HTTP basic authorization constant.
     */
    public static final String HTTP_AUTH_BASIC = "basic";

    /**
     * Constant, HTTP digest authorization constant.
     */
    public static final String HTTP_AUTH_DIGEST = "digest";

    /**
     * Constant, HTTP NTLM authorization constant.
     */
    public static final String HTTP_AUTH_NTLM = "ntlm";

    private String  pendingUrl;
    private String  pendingMethod;
    
    private Header[] responseHeaders;
    
    private String contentType;
    
    /**
     * Constructor.
     */
    public HttpConnector()
    {
    }
    
    /**
     * Create connection for the given HTTP method.
     * 
     * @param method
     *            The given http method.
     * @return Http connection created.
     * @throws HttpException
     *             a HttpException will be thrown if an error occurs when
     *             creating the connection.
     */
    public HttpConnection connect(HttpMethod method) throws HttpException
    {
        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::connect(...) -------- START");
        }
        
        HttpConnection connection = new HttpConnection();
            
        HttpClient client = connection.getClient();
        
        // Setup credential if applies.
        if (method.getCredential() != null)
        {
            setupCredential(method, client);
        }

        // Setup proxy configuration if applies
        ProxyConfiguration proxyConfiguration = method.getProxy();
        if (proxyConfiguration != null)
        {
            setupProxy(proxyConfiguration, client);
        }
        
        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::connect(...) -------- END");
        }
        
        return connection;
    }

    /**
     * fetch the content from web page.
     * 
     * @param method
     *            connection method.
     * @return response content.
     * @throws HttpException
     *             runtime error.
     */
    protected byte[] getHtmlContent(HttpConnection connection, HttpMethod method) throws HttpException
    {
        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::getHtmlContent(...) -------- START");
        }
        
        HttpClient client = connection.getClient();
        
        HttpMethodBase connMethod = null;
        
        // Configure connection method
        String methodName = method.getMethod();
        
        if (methodName.equalsIgnoreCase(HTTP_METHOD_GET))
        {
            connMethod = new GetMethod();
            connMethod.setFollowRedirects(true);
        }
        else if (methodName.equalsIgnoreCase(HTTP_METHOD_POST))
        {
            connMethod = new NewPostMethod(method.getCharset());
        }
        else
        {
            throw new HttpException("Not Supported Http Method: " + methodName, HttpException.HTTP_METHOD_NOT_SUPPORTED);
        }

        String url = method.getUrl();
        if (!(url.startsWith("http://") || url.startsWith("https://")))
        {
            //build an url

            if (client.getHostConfiguration().getHost() == null)
            {
                throw new HttpException("Invalid URI: " + url, HttpException.HTTP_URL_INVALID);
            }
            url = client.getHostConfiguration().getHostURL() + url;
        }
        
        method.setUrl(url);
        
        // Setup URL, parameter, http headers.
        setupHeaders(method, connMethod);
        setupParameters(method, connMethod);

        if (method.isSelfSignedCertificate()
                && method.getProtocol().equalsIgnoreCase(
                        HttpConnector.HTTPS_PROTOCOL))
        {
            // ups, the certificate is self signed: this client alone accepts
            // it, on every https host its request and redirects go to.
            final Protocol myhttps = new Protocol(HttpConnector.HTTPS_PROTOCOL,
                    new EasySSLProtocolSocketFactory(), 443);
            client.setHostConfiguration(new HostConfiguration(client.getHostConfiguration())
            {
                public synchronized void setHost(String host, int port, String scheme)
                {
                    setHost(host, port, scheme.equalsIgnoreCase(HttpConnector.HTTPS_PROTOCOL)
                            ? myhttps : Protocol.getProtocol(scheme));
                }
            });
        }
        else
        {
            // a client that took a self-signed certificate before checks them again
            client.setHostConfiguration(new HostConfiguration(client.getHostConfiguration()));
        }

        byte[] data;

        // Connect, fetch and return result.
        try
        {
            int statusCode = client.executeMethod(connMethod);

            if (statusCode != HttpStatus.SC_OK)
            {
                // follow a redirect if the response is one
                connMethod = HttpUtility.followRedirect(client, connMethod);
                
                if (connMethod.getStatusCode() != HttpStatus.SC_OK)
                {
                    throw new HttpException(connMethod.getStatusCode() + "\t"
                            + connMethod.getStatusText(), HttpException.HTTP_RUNTIME_ERROR);
                }
            }
            
            // maintain host name, scheme and port for the session.
            connection.setHost(connMethod.getURI().getHost());
            client.getHostConfiguration().setHost(connMethod.getURI());
            
            data = connMethod.getResponseBody();
            
            responseHeaders = connMethod.getResponseHeaders();
            
            Header contentTypeHeader = connMethod.getResponseHeader("Content-Type");
            
            contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : null;
        }
        catch (HttpException e)
        {
            throw new HttpException("Fatal protocol violation: "
                    + e.getMessage(), HttpException.HTTP_RUNTIME_ERROR);
        }
        catch (IOException e)
        {
            throw new HttpException("Fatal transport error: "
                    + e.getMessage(), HttpException.HTTP_TRANSPORT_IO_EXCEPTION);
        }

        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::getHtmlContent(...) -------- END");
        }

        return data;
    }
    
    /**
     * Release connection to pool.
     * @throws HttpException
     */
    public void release(HttpConnection connection) throws HttpException
    {
        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::execute(...) -------- START");
        }
        
        connection.release();
        
        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::execute(...) -------- END");
        }
    }
    
    /**
     * Based on the given configuration, setup connection method's headers.
     * 
     * @param httpMethod
     *            HttpMethod object which consists of the given
     *            configuration for the request.
     * @param connectionMethod
     *            Connection method that will be applied with http
     *            headers.
     */
    protected void setupHeaders(HttpMethod httpMethod,
            HttpMethodBase connectionMethod)
    {
        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::setupHeaders(...) -------- START");
        }

        // Setup header values.
        Map requestHeaders = httpMethod.getHttpHeaders();

        if (requestHeaders != null && requestHeaders.size() != 0)
        {
            String headersName[] = new String[requestHeaders.size()];
            String headersValue[] = new String[requestHeaders.size()];

            requestHeaders.keySet().toArray(headersName);
            requestHeaders.values().toArray(headersValue);

            for (int i = 0; i < requestHeaders.size(); i++)
            {
                connectionMethod.setRequestHeader(new Header(headersName[i],
                        headersValue[i]));
            }
        }

        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::setupHeaders(...) -------- END");
        }
    }

    /**
     * Based on the given configuration, setup connection method's URL.
     * 
     * @param httpMethod
     *            HttpMethod object which consists of the given
     *            configuration for the request.
     * @param connectionMethod
     *            Connection method that will be applied with URL & 
     *            parameters.
     * @throws HttpException
     *             will throw an exception if an error occurs when setting up
     *             the URL parameters.
     */
    protected void setupParameters(HttpMethod httpMethod,
            HttpMethodBase connectionMethod) throws HttpException
    {
        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::setupParameters(...) -------- START");
        }
        
        // Setup URL parameter values.
        String url = httpMethod.getUrl();

        String charset = httpMethod.getCharset();
                
        Map requestParameters = httpMethod.getHttpParams();

        if (requestParameters != null && requestParameters.size() != 0)
        {
            NameValuePair params[] = new NameValuePair[requestParameters
                    .size()];
            String paramNames[] = new String[requestParameters.size()];
            String paramValues[] = new String[requestParameters.size()];

            requestParameters.keySet().toArray(paramNames);
            requestParameters.values().toArray(paramValues);

            for (int i = 0; i < params.length; i++)
            {
                params[i] = new NameValuePair(paramNames[i], paramValues[i]);

                if (DebuggingLog.willPrintDetailedInfo())
                {
                    DebuggingLog.printInformation(paramNames[i] + ",\t" + paramValues[i]);
                }
            }

            // Now setup request parameters. There is different for GET and POST
            // parameters.
            if (httpMethod.getMethod().equalsIgnoreCase(HTTP_METHOD_GET))
            {
                for (int i = 0; i < params.length; i++)
                {
                    if (url.indexOf("?") == -1 && i == 0)
                    {
                        url += "?";
                    }
                    else
                    {
                        url += "&";
                    }

                    url += EncodingUtil.formUrlEncode(new NameValuePair[] { params[i] },
                            charset != null ? charset : URI.getDefaultProtocolCharset());
                }
            }
            else if (httpMethod.getMethod().equalsIgnoreCase(HTTP_METHOD_POST))
            {
                PostMethod postMethod = (PostMethod) connectionMethod;
                for (int i = 0; i < params.length; i++)
                {
                    if (DebuggingLog.willPrintDetailedInfo())
                    {
                        DebuggingLog.printDetailedInfo("ParamName = " + params[i].getName() + "\t"
                              + "ParamValue = " + params[i].getValue());
                    }
                }
                postMethod.setRequestBody(params);
            }
        }

        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("url = " + url);
        }
        
        // Setup URL if it has parameters.
        try
        {
            // The URL as given is escaped in the charset; the GET parameters
            // appended to it are escaped already.
            url = new URI(httpMethod.getUrl(), false, charset).getEscapedURIReference()
                    + url.substring(httpMethod.getUrl().length());
            if (url.startsWith(HttpConnector.HTTP_PROTOCOL+"://"))
            {
                connectionMethod.setURI(new HttpURL(url.toCharArray(), charset));
            }
            else if (url.startsWith(HttpConnector.HTTPS_PROTOCOL+"://"))
            {
                connectionMethod.setURI(new HttpsURL(url.toCharArray(), charset));
            }
        }
        catch (URIException e)
        {
            throw new HttpException("URL Error: " + url,
                    HttpException.HTTP_URL_INVALID);
        }

        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::setupParameters(...) -------- END");
        }
    }

    /**
     * Based on credential configuration, setup HTTP authentication
     * configuration for the given HTTP client.
     * 
     * @param httpMethod
     *            HTTP method whose credential configuration is applied.
     * @param client
     *            HTTP client applied.
     */
    protected void setupCredential(HttpMethod httpMethod, HttpClient client)
    {
        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::setupCredential(...) -------- START");
        }

        String authType = httpMethod.getCredential().getType();
        String user = httpMethod.getCredential().getUser();
        String pwd = httpMethod.getCredential().getPassword();

        List authPrefs = new ArrayList(1);
        if (authType.equalsIgnoreCase(HTTP_AUTH_BASIC))
        {
            authPrefs.add(AuthPolicy.BASIC);
        }
        else if (authType.equalsIgnoreCase(HTTP_AUTH_DIGEST))
        {
            authPrefs.add(AuthPolicy.DIGEST);
        }
        else if (authType.equalsIgnoreCase(HTTP_AUTH_NTLM))
        {
            authPrefs.add(AuthPolicy.NTLM);
        }

        // Setup user, password parameters.

        client.getState().setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(user, pwd));

        client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY,
                authPrefs);

        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::setupCredential(...) -------- END");
        }
    }

    /**
     * Based on proxy configuration, setup proxy configuration for the given
     * HTTP client.
     * 
     * @param proxyConfiguration
     *            Proxy configuration object which consists of the given
     *            configuration.
     * @param client
     *            HTTP client applied.
     */
    protected void setupProxy(
            ProxyConfiguration proxyConfiguration, HttpClient client)
    {
        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::setupProxy(...) -------- START");
        }
        int port = Integer.parseInt(proxyConfiguration.getPortNum());

        if (proxyConfiguration.getHostname() == null || port <= 0)
        {
            ResSystem.getLog().note(
                    "Proxy host configuration error. No proxy configuration assigned.");
            return;
        }

        // Setup Network host, port, user, password parameters.
        ProxyHost proxyHost = new ProxyHost(proxyConfiguration
                .getHostname(), port);
        
        client.getHostConfiguration().setProxyHost(proxyHost);

        if (proxyConfiguration.getUser() == null
                || proxyConfiguration.getPassword() == null)
        {
            ResSystem
                    .getLog()
                    .note(
                            "Proxy credential error. The credential was discarded.");
        }
        else
        {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
                    proxyConfiguration.getUser(), proxyConfiguration
                            .getPassword());

            client.getState().setProxyCredentials(AuthScope.ANY, creds);
        }

        if (DebuggingLog.willPrintDetailedInfo())
        {
            DebuggingLog.printDetailedInfo("HTTPConnector::setupProxy(...) -------- END");
        }
    }
    
    public Header[] getResHeads()
    {
        return responseHeaders;
    }
    
    public String getContentType()
    {
        return contentType;
    }
    
    public static void main(String[] args)
    {    
        
        HttpMethod method = new HttpMethod();
        method.setCharset("utf-8");
        method.setProtocol(HTTPS_PROTOCOL);
        method.setUrl("https://localhost:8443/admin");
        method.setMethod("POST");
        method.setSelfSignedCertificate(true);
        
        HttpMethod loginMethod = new HttpMethod();
        loginMethod.setCharset("utf-8");
        loginMethod.setProtocol(HTTPS_PROTOCOL);
        loginMethod.setUrl("https://localhost:8443/admin/j_security_check");
        loginMethod.setMethod("POST");
        loginMethod.setSelfSignedCertificate(true);
        
        HashMap loginParams = new HashMap();
        
        loginParams.put("j_username", "admin");
        loginParams.put("j_password", "admin");
        
        loginMethod.setHttpParams(loginParams);
        
        try
        {
            HttpConnector connector = new HttpConnector();
            HttpConnection conn = connector.connect(method);
            
            byte[] bytes;
            String html;
            String contentType;
            
            bytes = connector.getHtmlContent(conn, method);
    
            html = new String(bytes, method.getCharset());
            System.out.println(html);
            contentType = connector.getContentType();
            System.out.println(contentType);
            
            bytes = connector.getHtmlContent(conn, loginMethod);
        
            html = new String(bytes, loginMethod.getCharset());
            System.out.println(html);
            contentType = connector.getContentType();
            System.out.println(contentType);
            
            connector.release(conn);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
