/*
 * Fetches a web page with Commons HttpClient, converts its HTML to XML with TagSoup, and extracts
 * values from that XML with XPath queries run through Saxon, storing them in a FieldValueMap keyed
 * by business-object fields or action variables. connect prepares an HttpClient, pooled or new,
 * with the current WebMethod's credentials and proxy. execute then either runs a transform method
 * or calls getHtmlContent, html2Xml and retrieveScrapingItems in that order. getHtmlContent builds
 * a GET or POST request, lets setupHeaders and setupParameters fill it, and records the final
 * protocol and host on the WebConnection so later relative URLs resolve against them.
 */
package com.zalroren.ua.adapter.connectors.app.web;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.ua.adapter.connectors.app.Connection;
import com.zalroren.ua.adapter.connectors.app.IConnector;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.exceptions.DataException;
import com.zalroren.ua.adapter.exceptions.TransformException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.Field;
import com.zalroren.ua.adapter.framework.base.FieldValueMap;
import com.zalroren.ua.adapter.framework.base.Method;
import com.zalroren.ua.adapter.framework.base.ResultInstance;
import com.zalroren.ua.adapter.framework.base.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.query.DynamicQueryContext;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.trans.XPathException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebConnector
  implements IConnector
{
  public static final String HTTP_METHOD_GET = "get";
  public static final String HTTP_METHOD_POST = "post";
  public static final String HTTP_PROTOCOL = "http";
  public static final String HTTPS_PROTOCOL = "https";
  public static final String HTTP_AUTH_BASIC = "basic";
  public static final String HTTP_AUTH_DIGEST = "digest";
  public static final String HTTP_AUTH_NTLM = "ntlm";
  /**
   * Names the configuration section that connect reads the connection-pool switch from; it is
   * static but not final, so it can be reassigned at run time.
   */
  public static String CONFIG_NAME = "MyWeb";

  /**
   * Converts the scraped strings into the Java class of the target field, as a single value or as
   * an array for list fields.
   */
  protected WebDataHandler dataHandler = new WebDataHandler();

  /**
   * The no-argument form returns null; connections for this connector come from
   * connect(BusinessObject), which needs the current method's settings.
   */
  public Connection connect() throws DataException {
    return null;
  }

  public Connection connect(BusinessObject bo)
    throws BOException, WebException
  {
    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::connect(...) -------- START");
    }

    WebConnection conn = null;

    WebMethod method = (WebMethod)bo.getCurrentMethod();

    // The pool is used only when the property is true in this section; when it is absent, the
    // default of false gives a fresh WebConnection per call.
    boolean usePool = ResSystem.getConfig().getBooleanProperty(CONFIG_NAME, "Adapter.ConnectionPool", false);

    // A pooled connection is looked up by the business object's request id.
    conn = (usePool) ? WebConnectionPool.getConnection(bo.getRequestId()) : new WebConnection();

    HttpClient client = conn.getClient();

    // Credentials and proxy are applied to the client before any request runs, so every request
    // made through this connection carries them.
    if (method.getCredential() != null) {
      setupCredential(method, client);
    }

    ProxyConfiguration proxy = method.getProxy();
    if (proxy != null) {
      setupProxy(proxy, client);
    }

    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::connect(...) -------- END");
    }

    return conn;
  }

  public ResultInstance execute(Connection conn, BusinessObject bo) throws BOException, WebException
  {
    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::execute(...) -------- START");
    }

    Method method = bo.getCurrentMethod();

    String html = null;
    String xml = null;

    // A TransformMethod makes no HTTP request: it runs the business object's transform and reports
    // success with return code "0". A TransformException becomes a WebException with the transform
    // runtime-error code.
    if ((method instanceof TransformMethod)) {
      try {
        bo.callTransform(((TransformMethod)method).getExecuteMethod());
        Status status = new Status();
        status.setSuccess(true);
        status.setReturnCode("0");
        status.setReturnMessage("Transform complete.");
        return status;
      }
      catch (TransformException e) {
        throw new WebException(e.getMessage(), WebException.HTTP_TRANSFORM_METHOD_RUNTIME_ERROR);
      }
    }

    WebResult wr = (WebResult)method.getResult();

    // The page is always fetched for a non-transform method, even when no result definition
    // follows.
    html = getHtmlContent((WebConnection)conn, (WebMethod)method);

    FieldValueMap fvm = null;

    // Without a WebResult the HTML is not converted or scraped, and execute returns null.
    if (wr != null) {
      xml = html2Xml(html);
      fvm = retrieveScrapingItems(bo, xml);
    }

    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::execute(...) -------- END");
    }

    return fvm;
  }

  /**
   * Runs each scraping item's XPath over the XML and stores the matches under the field or
   * variable named by the item. The first failing item aborts the whole call, so success is set
   * only when all items are processed.
   */
  protected FieldValueMap retrieveScrapingItems(BusinessObject bo, String xmlContent) throws BOException, WebException
  {
    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::retrieveScrapingItems(...) -------- START");
    }

    Method method = bo.getCurrentMethod();
    WebResult wr = (WebResult)method.getResult();

    ScreenScrapingItem[] items = wr.getItems();

    // A result with no item array yields null rather than an empty map.
    if (items == null) {
      return null;
    }

    FieldValueMap fvm = new FieldValueMap();

    for (int m = 0; m < items.length; m++)
    {
      String fxpath = items[m].getXpathExpression();
      String var = items[m].getVariable();
      try
      {
        // A new Saxon configuration is built and the XML document is parsed again for every item,
        // so a page with five items is parsed five times.
        Configuration configuration = new Configuration();
        StaticQueryContext sqc = new StaticQueryContext(configuration);
        XQueryExpression query = sqc.compileQuery(fxpath);
        DynamicQueryContext dynamicContext = new DynamicQueryContext(configuration);
        StringReader sr = new StringReader(xmlContent);
        StreamSource ss = new StreamSource(sr);
        Item contextItem = sqc.buildDocument(ss);
        dynamicContext.setContextItem(contextItem);
        SequenceIterator iter = query.iterator(dynamicContext);
        ArrayList pieces = new ArrayList();
        Item item;
        // Each matched node is serialized to a string; for example, a query matching three table
        // cells gives three pieces.
        while ((item = iter.next()) != null) {
          String representation = WebUtility.serializeItem(item, configuration);
          pieces.add(representation);
        }

        Field field = null;
        Object value = null;

        // A schema field takes precedence over an action variable of the same name; a name that is
        // neither ends the call with the item-mismatch code.
        if (bo.isField(var))
        {
          field = bo.getXmlschema().getField(var);
        }
        else
        {
          if (bo.isVariable(var))
          {
            field = bo.getAction().getVariable(var);
          }
          else
          {
            throw new WebException("Variable or Field [" + var + "] is not defined.", WebException.HTTP_SCRAPPING_ITEM_MISMATCH);
          }

        }

        // A list field receives every piece, converted to an array of its element type; with no
        // matches its value stays null.
        if (field.isList()) {
          if (pieces.size() > 0) {
            String[] strArray = new String[pieces.size()];
            pieces.toArray(strArray);

            value = this.dataHandler.transform(strArray, field.getFieldTypeClass());
          }
        }
        else if (pieces.size() > 0) {
          value = this.dataHandler.transform(pieces.get(0), field.getFieldClass());
        }

        fvm.setValue(field, value);
      }
      catch (XPathException e) {
        throw new WebException("Error parsing XPath expression (XPath = [" + fxpath + "])!", WebException.HTTP_SCRAPPING_ITEM_XPATH_ERROR);
      }
      catch (TransformException e)
      {
        e.printStackTrace();
        throw new WebException("Data transformation error: " + e.getMessage(), WebException.HTTP_SCRAPPING_ITEM_TRANSFORMATION_ERROR);
      }
    }

    fvm.setSuccess(true);

    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::retrieveScrapingItems(...) -------- END");
    }

    return fvm;
  }

  /**
   * TagSoup parses possibly malformed HTML into SAX events, and its XMLWriter serializes those
   * events into well-formed XML in a string.
   */
  protected String html2Xml(String html) throws WebException
  {
    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::html2Xml(...) -------- START");
    }

    String xml = null;

    StringReader sr = null;

    try
    {
      Parser p = new Parser();
      // With namespace processing off, the output elements carry no namespace, so scraping
      // expressions can use plain names such as //table.
      p.setFeature("http://xml.org/sax/features/namespaces", false);
      // With default attributes off, only attributes present in the page appear in the XML.
      p.setFeature("http://www.ccil.org/~cowan/tagsoup/features/default-attributes", false);
      StringWriter sw = new StringWriter();
      XMLWriter writer = new XMLWriter(sw);
      p.setContentHandler(writer);
      sr = new StringReader(html);
      InputSource ls = new InputSource(sr);
      p.parse(ls);
      sw.flush();
      xml = sw.toString();
    }
    catch (IOException e) {
      throw new WebException(e.getMessage(), WebException.HTTP_HTML_TO_XML_IO_EXCEPTION);
    }
    catch (SAXException e) {
      throw new WebException(e.getMessage(), WebException.HTTP_HTML_TO_XML_SAX_EXCEPTION);
    }

    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::html2Xml(...) -------- END");
    }

    return xml;
  }

  /**
   * Builds, sends and reads one HTTP request, returning the response body decoded with the
   * method's charset.
   */
  protected String getHtmlContent(WebConnection conn, WebMethod method)
    throws WebException
  {
    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::getHtmlContent(...) -------- START");
    }

    HttpClient client = conn.getClient();

    String httpMethod = method.getHttpMethod();
    String result = "";
    HttpMethod httpRequest = null;

    // GET requests follow redirects themselves; POST uses NewPostMethod with the method's charset.
    // Method names are compared ignoring case, and any other name is rejected before a request is
    // built.
    if ("get".equalsIgnoreCase(httpMethod)) {
      ((HttpMethodBase)(httpRequest = new GetMethod())).setFollowRedirects(true);
    }
    else if ("post".equalsIgnoreCase(httpMethod)) {
      httpRequest = new NewPostMethod(method.getCharset());
    }
    else {
      throw new WebException("Not Supported Http Method: " + httpMethod, WebException.HTTP_METHOD_NOT_SUPPORTED);
    }

    String url = method.getUrl();

    // relative URLs are resolved against the protocol and host of the previous response
    if ((url != null) && (!url.startsWith("http://")) && (!url.startsWith("https://")))
    {
      if (conn.getHost() == null)
        throw new WebException("Invalid URI: " + url, WebException.HTTP_URL_INVALID);
      url = conn.getProtocol() + "://" + conn.getHost() + url;
    }

    // The resolved URL is written back to the method because setupParameters reads it from there
    // to build the request URI.
    method.setUrl(url);

    // Headers must be set before setupParameters, which also sets the request URI; both must
    // finish before executeMethod.
    setupHeaders(method, (HttpMethodBase)httpRequest);
    setupParameters(method, (HttpMethodBase)httpRequest);

    try
    {
      int status = client.executeMethod(httpRequest);

      // Any status other than 200 is passed to WebUtility.followRedirect; if the request it
      // returns is still not 200, the status code and text, such as "404\tNot Found", become a
      // runtime error.
      if (status != 200) {
        httpRequest = WebUtility.followRedirect(client, (HttpMethodBase)httpRequest);

        if (((HttpMethodBase)httpRequest).getStatusCode() != 200) {
          String err = new StringBuilder().append(((HttpMethodBase)httpRequest).getStatusCode()).append("\t").append(((HttpMethodBase)httpRequest).getStatusText()).toString();

          throw new WebException(err, WebException.HTTP_RUNTIME_ERROR);
        }

      }

      // The protocol and host (with its port) are taken from the final request URI, after any
      // redirect. They are kept on the connection and used to resolve the next relative URL.
      conn.setProtocol(((HttpMethodBase)httpRequest).getURI().getScheme());
      conn.setHost(((HttpMethodBase)httpRequest).getURI().getAuthority());

      InputStream rstream = ((HttpMethodBase)httpRequest).getResponseBodyAsStream();
      byte[] buf = new byte[8192];
      int bytesRead = 0;
      ByteArrayOutputStream body = new ByteArrayOutputStream();

      while ((bytesRead = rstream.read(buf)) != -1) {
        // The body is read in 8192-byte chunks and decoded once, with the method's charset, so a
        // character split between two chunks stays whole.
        body.write(buf, 0, bytesRead);

        for (int i = 0; i < bytesRead; i++) {
          buf[i] = 0;
        }
      }
      // An unknown charset name makes this constructor throw UnsupportedEncodingException, an
      // IOException, which is reported below as a transport error.
      result = new String(body.toByteArray(), method.getCharset());
    }
    catch (HttpException e) {
      throw new WebException(new StringBuilder().append("Fatal protocol violation: ").append(e.getMessage()).toString(), WebException.HTTP_RUNTIME_ERROR);
    }
    catch (IOException e) {
      throw new WebException(new StringBuilder().append("Fatal transport error: ").append(e.getMessage()).toString(), WebException.HTTP_TRANSPORT_IO_EXCEPTION);
    }
    finally {
      ((HttpMethodBase)httpRequest).releaseConnection();
    }

    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::getHtmlContent(...) -------- END");
    }

    return result;
  }

  public void release(Connection conn) throws WebException {
    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::execute(...) -------- START");
    }

    ((WebConnection)conn).release();

    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::execute(...) -------- END");
    }
  }

  /**
   * Copies each header from the method's map onto the request; setRequestHeader replaces any
   * earlier header of the same name.
   */
  protected void setupHeaders(WebMethod method, HttpMethodBase httpMethod)
  {
    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::setupHeaders(...) -------- START");
    }

    Map headers = method.getHttpHeaders();

    if ((headers != null) && (headers.size() != 0))
    {
      String[] names = new String[headers.size()];
      String[] values = new String[headers.size()];

      headers.keySet().toArray(names);
      headers.values().toArray(values);

      for (int i = 0; i < headers.size(); i++) {
        httpMethod.setRequestHeader(new Header(names[i], values[i]));
      }
    }

    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::setupHeaders(...) -------- END");
    }
  }

  /**
   * Appends GET parameters to the URL or puts POST parameters in the body, then sets the request
   * URI.
   */
  protected void setupParameters(WebMethod method, HttpMethodBase httpMethod) throws WebException
  {
    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::setupParameters(...) -------- START");
    }

    String url = method.getUrl();

    String charSetName = method.getCharset();
    Map httpParams = method.getHttpParams();

    if ((httpParams != null) && (httpParams.size() != 0))
    {
      NameValuePair[] nvps = new NameValuePair[httpParams.size()];
      String[] names = new String[httpParams.size()];
      String[] values = new String[httpParams.size()];

      httpParams.keySet().toArray(names);
      httpParams.values().toArray(values);

      for (int i = 0; i < nvps.length; i++) {
        nvps[i] = new NameValuePair(names[i], values[i]);
        DebuggingLog.printInformation(new StringBuilder().append(names[i]).append(",\t").append(values).toString());
      }

      // For GET the parameters go into the query string, names and values URL-encoded in the
      // charset. For example, "/a" with x=1 and y="b&c" gives "/a?x=1&y=b%26c", and "/a?z=0"
      // gives "/a?z=0&x=1&y=b%26c". For POST they go in the body and the URL is unchanged.
      if (method.getHttpMethod().equalsIgnoreCase("get")) {
        for (int i = 0; i < nvps.length; i++) {
          if ((url.indexOf("?") == -1) && (i == 0))
            url = new StringBuilder().append(url).append("?").toString();
          else {
            url = new StringBuilder().append(url).append("&").toString();
          }
          // When the method has no charset, URL-encoding falls back to HttpClient's default
          // protocol charset.
          url = new StringBuilder().append(url).append(EncodingUtil.formUrlEncode(new NameValuePair[] { nvps[i] },
            (charSetName != null) ? charSetName : URI.getDefaultProtocolCharset())).toString();
        }
      }
      else if ("post".equalsIgnoreCase(method.getHttpMethod())) {
        ((NewPostMethod)httpMethod).setRequestBody(nvps);
      }
    }

    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo(new StringBuilder().append("url = ").append(url).toString());
    }

    URI uri = null;
    try {
      // HttpURL (HttpsURL for https) parses the URL using the method's charset. The URL as given
      // is escaped first; the GET parameters appended to it are escaped already. A malformed URL
      // is reported as code 102, just like an unresolvable relative URL.
      url = new URI(method.getUrl(), false, charSetName).getEscapedURIReference() + url.substring(method.getUrl().length());
      uri = url.startsWith("https://") ? new HttpsURL(url.toCharArray(), charSetName) : new HttpURL(url.toCharArray(), charSetName);
      httpMethod.setURI(uri);
    }
    catch (URIException e) {
      throw new WebException("URL Error: " + url, WebException.HTTP_URL_INVALID);
    }

    if (DebuggingLog.willPrintDetailedInfo())
      DebuggingLog.printDetailedInfo("HTTPConnector::setupParameters(...) -------- END");
  }

  /**
   * Registers the method's user and password for any host and realm, and sets the scheme priority
   * to the one scheme named by the credential type.
   */
  protected void setupCredential(WebMethod method, HttpClient client)
  {
    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::setupCredential(...) -------- START");
    }

    String authType = method.getCredential().getType();

    String username = method.getCredential().getUser();

    String password = method.getCredential().getPassword();

    List authPrefs = new ArrayList(1);

    // Type names match ignoring case. An unrecognized type leaves the priority list empty, but the
    // credentials are still registered.
    if ("basic".equalsIgnoreCase(authType))
      authPrefs.add("Basic");
    else if ("digest".equalsIgnoreCase(authType))
      authPrefs.add("Digest");
    else if ("ntlm".equalsIgnoreCase(authType)) {
      authPrefs.add("NTLM");
    }

    client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));

    client.getParams().setParameter("http.auth.scheme-priority", authPrefs);

    if (DebuggingLog.willPrintDetailedInfo())
      DebuggingLog.printDetailedInfo("HTTPConnector::setupCredential(...) -------- END");
  }

  protected void setupProxy(ProxyConfiguration proxy, HttpClient client)
  {
    if (DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo("HTTPConnector::setupProxy(...) -------- START");
    }

    // A port string that is not a number throws NumberFormatException here, before the host check.
    int portNum = Integer.parseInt(proxy.getPortNum());

    // A missing host or a port of zero or less is logged and the client keeps its earlier proxy
    // setting.
    if ((proxy.getHostname() == null) || (portNum <= 0)) {
      ResSystem.getLog().note("Proxy host configuration error. No proxy configuration assigned.");

      return;
    }

    ProxyHost host = new ProxyHost(proxy.getHostname(), portNum);

    client.getHostConfiguration().setProxyHost(host);

    // Proxy credentials are set only when both user and password are present; otherwise the proxy
    // is used without authentication.
    if ((proxy.getUser() != null) && (proxy.getPassword() != null))
    {
      UsernamePasswordCredentials cred = new UsernamePasswordCredentials(proxy.getUser(), proxy.getPassword());

      client.getState().setProxyCredentials(AuthScope.ANY, cred);
    }
    else {
      ResSystem.getLog().note("Proxy credential error. The credential was discarded.");
    }

    if (DebuggingLog.willPrintDetailedInfo())
      DebuggingLog.printDetailedInfo("HTTPConnector::setupProxy(...) -------- END");
  }
}
