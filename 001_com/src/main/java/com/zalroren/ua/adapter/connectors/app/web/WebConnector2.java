/*
 * Runs one step of a web business object: either a transform step, or an HTTP GET or POST whose
 * HTML reply can be scraped into fields and variables. connect(BusinessObject) prepares a
 * WebConnection whose HttpClient carries the step's credentials and proxy. execute then builds the
 * request from the step's URL, headers and parameters, sends it, and reads the body in the step's
 * charset. The HTML is turned into XML with TagSoup, and each scraping item's XPath expression
 * runs over it with Saxon. The connection remembers the protocol and host of the last reply, so a
 * later relative URL on it resolves there, and release hands it back.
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
import org.apache.commons.httpclient.util.EncodingUtil;
import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps one WebDataHandler, shared by every call on the instance, to convert scraped strings into
 * field types; the HTTP client and the last host live on the WebConnection, not here.
 */
public class WebConnector2 implements IConnector {
	/**
	 * Compared without case to WebMethod.getHttpMethod(); any other verb fails in getHtmlContent
	 * before anything is sent.
	 */
	public static final String HTTP_METHOD_GET = "get";
	public static final String HTTP_METHOD_POST = "post";
	
	/**
	 * Used both to tell absolute URLs from relative ones and to choose HttpsURL over HttpURL.
	 */
	public static final String HTTP_PROTOCOL = "http";
	public static final String HTTPS_PROTOCOL = "https";
	
	/**
	 * Credential types matched without case by setupCredential; an unmatched type still registers
	 * the user and password but names no preferred scheme.
	 */
	public static final String HTTP_AUTH_BASIC = "basic";
	public static final String HTTP_AUTH_DIGEST = "digest";
	public static final String HTTP_AUTH_NTLM = "ntlm";
	
	protected WebDataHandler dataHandler;
	
	public WebConnector2() {
		dataHandler = new WebDataHandler();
	}
	
	/**
	 * A TransformMethod makes no request: it runs the business object's transform and reports
	 * success with return code "0", and a TransformException becomes a WebException. Any other
	 * step must be a WebMethod used with a WebConnection, or the casts fail.
	 */
	public ResultInstance execute(Connection conn, BusinessObject bo) throws BOException, WebException {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::execute(...) -------- START");
		
		Method method = bo.getCurrentMethod();
		
		if (method instanceof TransformMethod) {
			try {
				bo.callTransform(((TransformMethod) method).getExecuteMethod());
				Status status = new Status();
				status.setSuccess(true);
				status.setReturnCode("0");
				status.setReturnMessage("Transform complete.");
				return status;
			} catch (TransformException e) {
				throw new WebException(e.getMessage(), WebException.HTTP_TRANSFORM_METHOD_RUNTIME_ERROR);
			}
		} else {
			// The request is sent even when no WebResult is set; in that case nothing is scraped
			// and execute returns null.
			WebResult result = (WebResult) method.getResult();
			
			String html = getHtmlContent((WebConnection) conn, (WebMethod) method);
			ResultInstance resIns = null;
			
			if (result != null) { //screen scraping
				// The XPath items need well-formed XML, so the HTML goes through TagSoup first.
				String xmlText = html2Xml(html);
				resIns = retrieveScrapingItems(bo, xmlText);
			}
			
			if (DebuggingLog.willPrintDetailedInfo())
				DebuggingLog.printDetailedInfo("HTTPConnector::execute(...) -------- END");
			
			return resIns;
		}
	}
	
	/**
	 * Makes no connection and returns null; only connect(BusinessObject) builds a WebConnection.
	 */
	public Connection connect() throws DataException {
		return null;
	}
	
	/**
	 * Each call builds a fresh WebConnection; credentials and proxy are set on its client here,
	 * before any request, so every request sent through it carries them.
	 */
	public Connection connect(BusinessObject bo) throws BOException, WebException {		
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::connect(...) -------- START");
		
		WebConnection webConn = new WebConnection();
		HttpClient client = webConn.getClient();
		WebMethod method = (WebMethod) bo.getCurrentMethod();
		
		if (method.getCredential() != null) {
			setupCredential(method, client);
		}
		
		ProxyConfiguration proxy = method.getProxy();
		if (proxy != null) {
			setupProxy(proxy, client);
		}
		
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::connect(...) -------- END");
		return webConn;
	}

	/**
	 * Returns null, not an empty map, when the result has no items. Each item pairs an XPath
	 * expression with a target name, looked up first as a schema field and then as an action
	 * variable; an undefined name stops the loop with HTTP_SCRAPPING_ITEM_MISMATCH. A list field
	 * takes every match, a scalar field only the first.
	 */
	protected FieldValueMap retrieveScrapingItems(BusinessObject bo, String xml) throws BOException, WebException {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::retrieveScrapingItems(...) -------- START");
		
		WebResult result = (WebResult) bo.getCurrentMethod().getResult();
		ScreenScrapingItem[] items = result.getItems();
		
		if (items == null) {
			return null;
		}
		
		FieldValueMap outputValues = new FieldValueMap();		
		
		for (int i = 0; i < items.length; i++) {
			String expr = items[i].getXpathExpression();
			String fieldName = items[i].getVariable();
			
			try {
				// A new Saxon configuration and document are built for every item, so the XML text
				// is parsed once per item.
				Configuration config = new Configuration();
				StaticQueryContext sqc = new StaticQueryContext(config);
				XQueryExpression query = sqc.compileQuery(expr);
				DynamicQueryContext dqc = new DynamicQueryContext(config);				
				StringReader sr = new StringReader(xml);				
				dqc.setContextItem(sqc.buildDocument(new StreamSource(sr)));				
				SequenceIterator iter = query.iterator(dqc);
				Item item;
				List<String> valueList = new ArrayList<String>();
				String serializedValue;
				
				while ((item = iter.next()) != null) {
					// Each match is turned into a string and kept in the order the query returns
					// it.
					serializedValue = WebUtility.serializeItem(item, config);
					valueList.add(serializedValue);
				}
				
				Object value = null;
				Field field;
				
				if (bo.isField(fieldName)) {
					field = bo.getXmlschema().getField(fieldName);
				} else if (bo.isVariable(fieldName)) {
					field = bo.getAction().getVariable(fieldName);
				} else {
					throw new WebException("Variable or Field ["
							+ fieldName + "] is not defined.",
							WebException.HTTP_SCRAPPING_ITEM_MISMATCH);
				}
				
				// For example, matches "7" and "8" give a list field an array of both, while a
				// scalar field is converted from "7" only; with no match the value stays null.
				if (field.isList()) {
					if (valueList.size() > 0) {
						String[] valueArray = new String[valueList
								.size()];
						valueList.toArray(valueArray);
						value = dataHandler.transform(
								valueArray, field
										.getFieldTypeClass());
					}
				} else {
					if (valueList.size() > 0) {
						// The Object cast makes Java pick the instance method transform(Object,
						// Class) rather than the static transform(String, Class) overload.
						value = dataHandler.transform((Object) valueList
								.get(0), field.getFieldClass());
					}
				}
				
				// The field is stored even when nothing matched, with a null value.
				outputValues.setValue(field, value);
			} catch (XPathException xpe) {
				throw new WebException("Error parsing XPath expression (XPath = ["
						+ expr + "])!", WebException.HTTP_SCRAPPING_ITEM_XPATH_ERROR);
			} catch (TransformException e) {
				e.printStackTrace ();
				throw new WebException("Data transformation error: "
						+ e.getMessage(), WebException.HTTP_SCRAPPING_ITEM_TRANSFORMATION_ERROR);
			}
		}
				
		// Success is set only after every item is stored; any failure throws instead of returning
		// a partial map.
		outputValues.setSuccess(true);
		
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::retrieveScrapingItems(...) -------- END");
		
		return outputValues;
	}
	
	/**
	 * TagSoup parses the HTML leniently and XMLWriter writes the SAX events back out as XML text;
	 * with default attributes off, only attributes written in the page appear in the XML.
	 */
	protected String html2Xml(String html) throws WebException {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::html2Xml(...) -------- START");
		
		String retval = null;
		
		try {
			Parser parser = new Parser();
			parser.setFeature(Parser.namespacesFeature, false);
			parser.setFeature(Parser.defaultAttributesFeature, false);
			StringWriter sw = new StringWriter();
			parser.setContentHandler(new XMLWriter(sw));
			StringReader sr2 = new StringReader(html);
			parser.parse(new InputSource(sr2));
			sw.flush();
			retval = sw.toString();
		} catch (IOException e) {
			throw new WebException(e.getMessage(),
					WebException.HTTP_HTML_TO_XML_IO_EXCEPTION);
		} catch (SAXException e) {
			throw new WebException(e.getMessage(),
					WebException.HTTP_HTML_TO_XML_SAX_EXCEPTION);
		}
		
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::html2Xml(...) -------- END");
		return retval;
	}
	
	/**
	 * Only a final status of 200 returns a body; any other status, after redirects, becomes
	 * HTTP_RUNTIME_ERROR. Transport failures map to HTTP_TRANSPORT_IO_EXCEPTION and protocol
	 * failures to HTTP_RUNTIME_ERROR.
	 */
	protected String getHtmlContent(WebConnection conn, WebMethod method) throws WebException {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::getHtmlContent(...) -------- START");
		
		HttpClient client = conn.getClient();
		String httpMethod = method.getHttpMethod();
		String outstr = "";
		HttpMethodBase httpRequest = null;
		
		if (HTTP_METHOD_GET.equalsIgnoreCase(httpMethod)) {
			httpRequest = new GetMethod();
			// Only GET is set to follow redirects itself; a non-200 reply from either verb still
			// goes through WebUtility.followRedirect below.
			httpRequest.setFollowRedirects(true);
		} else if (HTTP_METHOD_POST.equalsIgnoreCase(httpMethod)) {
			httpRequest = new NewPostMethod(method.getCharset());
		} else {
			throw new WebException("Not Supported Http Method: "
					+ httpMethod, WebException.HTTP_METHOD_NOT_SUPPORTED);
		}
		
		String uri = method.getUrl();
		
		if (uri != null && !uri.startsWith(HTTP_PROTOCOL + "://") && !uri.startsWith(HTTPS_PROTOCOL + "://")) {
			String protocol;
			if (conn.getHost() == null)
				throw new WebException("Invalid URI: " + uri, WebException.HTTP_URL_INVALID);
			else
				protocol = conn.getProtocol();
			uri = protocol + "://" + conn.getHost() + uri;
		}

		// The absolute URL is written back to the WebMethod because setupParameters reads it from
		// there, so this must come before that call.
		method.setUrl(uri);
		setupHeaders(method, httpRequest);
		setupParameters(method, httpRequest);
		
		try {
			// Execute the request.
			int statusCode = client.executeMethod(httpRequest);
			
			// Check for success, redirect, or error.
			if (statusCode != HttpStatus.SC_OK) {
				// follow redirects and check the final status
				httpRequest = WebUtility.followRedirect (client, httpRequest);
				
                // From here httpRequest is the request followRedirect returned, and its status,
                // URI, body and connection are the ones used below.
                if (httpRequest.getStatusCode () != HttpStatus.SC_OK)
                {
    				// The message is the numeric status, a tab, and the server's reason phrase,
    				// e.g. "404" then a tab and "Not Found".
    				String content = httpRequest.getStatusCode() + "\t"
    						+ httpRequest.getStatusText();
    				throw new WebException(content,
    						WebException.HTTP_RUNTIME_ERROR);
                }
			}
			
			// The protocol and host (with its port) of the final URI, after any redirects, are
			// kept so later relative URLs on this connection resolve against them.
			conn.setProtocol(httpRequest.getURI().getScheme());
			conn.setHost(httpRequest.getURI().getAuthority());
			// The body is decoded once, with the method's charset, so a character split between
			// two reads stays whole.
			InputStream is = httpRequest.getResponseBodyAsStream();
			byte buff[] = new byte[8192];
			int read;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			
			while ((read = is.read(buff)) != -1) {
				body.write(buff, 0, read);
				for (int i = 0; i < read; i++)
					buff[i] = 0;
			}			
			// The charset comes from the WebMethod, not from the reply's Content-Type header.
			outstr = new String(body.toByteArray(), method.getCharset());
		} catch (HttpException e) {
			throw new WebException("Fatal protocol violation: "
					+ e.getMessage(), WebException.HTTP_RUNTIME_ERROR);
		} catch (IOException e) {
			throw new WebException("Fatal transport error: "
					+ e.getMessage(), WebException.HTTP_TRANSPORT_IO_EXCEPTION);
		} finally {
			// Runs once the request has been sent, on success or failure; the body must be read
			// before this, since its stream comes from that connection.
			httpRequest.releaseConnection();
		}
		
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::getHtmlContent(...) -------- END");
		
		return outstr;
	}

	/**
	 * Delegates to WebConnection.release; the connection must be a WebConnection, as made by
	 * connect(BusinessObject), or the cast fails.
	 */
	public void release(Connection conn) throws WebException {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::release(...) -------- START");
		
		WebConnection webConn = (WebConnection) conn;
		webConn.release();
		
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::release(...) -------- END");
	}
	
	/**
	 * Pairs keys[i] with values[i] in the map's iteration order. setRequestHeader replaces any
	 * header of the same name already on the request; a null or empty map adds nothing.
	 */
	protected void setupHeaders(WebMethod method, HttpMethodBase httpMethod) {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::setupHeaders(...) -------- START");
		
		Map headers = method.getHttpHeaders();
		if (headers != null && headers.size() != 0) {
			String[] keys = new String[headers.size()];
			String[] values = new String[headers.size()];
			headers.keySet().toArray(keys);
			headers.values().toArray(values);
			
			for (int i = 0; i < headers.size(); i++) {
				Header header = new Header(keys[i], values[i]);
				httpMethod.setRequestHeader(header);
			}	
		}
		
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::setupHeaders(...) -------- END");
	}
	
	/**
	 * Builds the request URI from the method URL and charset. A URL that HttpURL (HttpsURL for
	 * https) rejects fails with code 102.
	 */
	protected void setupParameters(WebMethod method, HttpMethodBase httpMethod) throws WebException {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::setupParameters(...) -------- START");
		
		String url = method.getUrl();
		String charset = method.getCharset();
		
		Map params = method.getHttpParams();
		if (params != null && params.size() != 0) {
			NameValuePair[] nvps = new NameValuePair[params.size()];
			String[] keys = new String[params.size()];
			String[] values = new String[params.size()];
			params.keySet().toArray(keys);
			params.values().toArray(values);
			for (int i = 0; i < nvps.length; i++) {
				nvps[i] = new NameValuePair(keys[i], values[i]);
				DebuggingLog.printInformation(keys[i] + ",\t" + values);
			}

			// For GET the pairs are appended to the query string, URL-encoded in the charset. For
			// example, "/a" with x=1 and y="b&c" becomes "/a?x=1&y=b%26c", and "/a?k=0" with x=1
			// becomes "/a?k=0&x=1". For POST the pairs form the body; the cast holds because
			// getHtmlContent creates a NewPostMethod for "post".
			if (method.getHttpMethod().equalsIgnoreCase(HTTP_METHOD_GET)) {
				for (int i = 0; i < nvps.length; i++) {
					if (url.indexOf("?") == -1 && i == 0)
						url += "?";
					else
						url += "&";
					// With no charset on the method, pairs are encoded in HttpClient's default
					// protocol charset.
					url += EncodingUtil.formUrlEncode(new NameValuePair[] { nvps[i] },
							charset != null ? charset : URI.getDefaultProtocolCharset());
				}
			} else if (HTTP_METHOD_POST.equalsIgnoreCase(method
					.getHttpMethod())) {
				((NewPostMethod) httpMethod)
						.setRequestBody(nvps);
			}
		}
		
		DebuggingLog.printInformation("url = " + url);
		
		try {
			// The URL as given is escaped in the charset; the GET parameters appended to it are
			// escaped already.
			url = new URI(method.getUrl(), false, charset).getEscapedURIReference() + url.substring(method.getUrl().length());
			// The scheme test sees the WebMethod URL's own prefix, since appended parameters only
			// follow it.
			HttpURL uri = url.startsWith(HTTPS_PROTOCOL + "://") ? new HttpsURL(url.toCharArray(), charset) : new HttpURL(url.toCharArray(), charset);
			httpMethod.setURI(uri);
		} catch (URIException e2) {
			throw new WebException("URL Error: " + url, WebException.HTTP_URL_INVALID);
		}
		
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::setupParameters(...) -------- END");
	}
	
	/**
	 * Credentials are registered for AuthScope.ANY, so they are offered to any host, port and
	 * realm that challenges this client. The matched scheme becomes the scheme priority list; an
	 * unknown or null type leaves that list empty.
	 */
	protected void setupCredential(WebMethod method, HttpClient client) {		
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::setupCredential(...) -------- START");
		
		String auth = method.getCredential().getType();
		String username = method.getCredential().getUser();
		String password = method.getCredential().getPassword();
		
		List<String> authPrefs = new ArrayList<String>(1);
		
		if (HTTP_AUTH_BASIC.equalsIgnoreCase(auth)) {
			authPrefs.add(AuthPolicy.BASIC);
		} else if (HTTP_AUTH_DIGEST.equalsIgnoreCase(auth)) {
			authPrefs.add(AuthPolicy.DIGEST);
		} else if (HTTP_AUTH_NTLM.equalsIgnoreCase(auth)) {
			authPrefs.add(AuthPolicy.NTLM);
		}

		client.getState().setCredentials(AuthScope.ANY,
				new UsernamePasswordCredentials(username, password));
		
		client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY,
				authPrefs);
		
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::setupCredential(...) -------- END");
	}// setupCredential
	
	/**
	 * The port string is parsed first, so a missing or non-numeric port throws
	 * NumberFormatException before any check. With no hostname or a port of zero or less, no proxy
	 * is set and a note is logged; a proxy lacking user or password is set without proxy
	 * credentials, e.g. host given, port 8080, no password.
	 */
	protected void setupProxy(ProxyConfiguration proxy, HttpClient client) {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("HTTPConnector::setupProxy(...) -------- START");
		
		int port = Integer.parseInt(proxy.getPortNum());
		
		if (proxy.getHostname() == null || port <= 0) {
			ResSystem.getLog().note("Proxy host configuration error. No proxy configuration assigned.");
		} else {
			ProxyHost proxyHost = new ProxyHost(proxy.getHostname(), port);
			client.getHostConfiguration().setProxyHost(proxyHost);
			if (proxy.getUser() == null || proxy.getPassword() == null) {
				ResSystem.getLog().note("Proxy credential error. The credential was discarded.");
			} else {
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(proxy.getUser(), proxy.getPassword());
				client.getState().setProxyCredentials(AuthScope.ANY, creds);
			}
			
			if (DebuggingLog.willPrintDetailedInfo())
				DebuggingLog.printDetailedInfo("HTTPConnector::setupProxy(...) -------- END");
		}
	}
}
