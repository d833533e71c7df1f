package com.zalroren.ua.adapter.connectors.app.web;

import com.zalroren.base.logs.DebuggingLog;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.query.QueryResult;
import net.sf.saxon.trans.XPathException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class WebUtility {
    
    public static void main(String[] args) {
        try {
	        System.out.println(com.zalroren.ua.adapter.connectors.app.web.WebUtility.encodeUrl("http://intranet.example/teamroom/?q=node/193", "GBK"));
        } catch (Exception e) {
	        e.printStackTrace();
        }
    }
    

    /**
     * Encode a Url include parameters. For example:
     * 
     *      http://www.example/abc?def=中文&g=efg
     * 
     * After encoding will be converted to: 
     *      http://www.example/abc?def=%XX%XX%XX%XX&g=efg
     *      
     * NOTE: If the param had been encoded, this Utility won't do it again
     * @param url - url which has parameters
     * @param charsetName - Charset used
     * @return - url after encoding
     * @throws UnsupportedEncodingException 
     */
    public static String encodeUrl(String url, String charsetName) throws UnsupportedEncodingException {
        int index = url.indexOf("?");

        if (index >= 0) {
            String result = url.substring(0, index+1);
            String query = url.substring(index+1);

            // Translate parameters
    		StringTokenizer st = new StringTokenizer (query, "&");
    		
    		while (st.hasMoreTokens()) {
    			String token = st.nextToken();
                int subIndex = token.indexOf("=");
                
                if (subIndex >= 0) {
                    String subKey = token.substring(0, subIndex);
                    String subVal = token.substring(subIndex+1);
                    
                    result = result + subKey + "=" + encodeUrlParam(subVal, charsetName) + "&";
                } else {
                    result = result + encodeUrlParam(token, charsetName) + "&";
                }
            }
    		
    		// Trim last '&'
    		result = result.substring(0, result.length()-1);

    		return result;
        }
        
        return url;
    }

    
    /**
     * Encode URL Parameters to %AA to avoid incorrect encoding 
     *  
     * @param param
     * @param charsetName
     * @return the encoded parameter, or the parameter unchanged if it cannot be decoded
     * @throws UnsupportedEncodingException 
     */
    public static String encodeUrlParam(String param, String charsetName) throws UnsupportedEncodingException {
        try {
            // If already encoded, decode it and encode again
            String decoded = java.net.URLDecoder.decode(param, charsetName);
            
            String result = "";
            
            for (int i=0; i< decoded.length(); i++) {
                char curChar = decoded.charAt(i);
                
                if (curChar == '#') {
                    result += "%23";
                } else if (curChar == '%') {
                    result += "%25";
                } else {
                    result += java.net.URLEncoder.encode(String.valueOf(curChar), charsetName);
                }
            }
            
            return result;
        } catch (IllegalArgumentException e) {
            return param;
        }
    }
    
    
	/**
	 * serialize a item
	 * 
	 * @param item
	 * @param config
	 * @return the serialized document or element, otherwise the item's string value
	 * @throws XPathException
	 */
	public static String serializeItem(Item item, Configuration config) throws XPathException {
		if (item instanceof NodeInfo) {
			int nodeType = ((NodeInfo)item).getNodeKind();
			// 9 = document node, 1 = element node
			if (nodeType == 9 || nodeType == 1) {
				java.util.Properties props = new java.util.Properties();
				props.setProperty("omit-xml-declaration", "yes");
				props.setProperty("indent", "yes");
				StringWriter writer = new StringWriter();
				QueryResult.serialize((NodeInfo)item, new StreamResult(writer), props, config);
				writer.flush();
				return writer.toString().replaceAll(" xmlns=\"http\\://www.w3.org/1999/xhtml\"", "");
			}
		}
		return item.getStringValue();
	}
	
	/**
	 * Follow redirection if it exists
	 * 
	 * @param httpClient
	 * @param method
	 * @return the method that produced the final response
	 * @throws HttpException
	 * @throws IOException
	 */
	public static HttpMethodBase followRedirect(org.apache.commons.httpclient.HttpClient httpClient, HttpMethodBase method) throws HttpException, IOException {
		if (method.getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY || 
				method.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY || 
				method.getStatusCode() == HttpStatus.SC_TEMPORARY_REDIRECT || 
				method.getStatusCode() == HttpStatus.SC_SEE_OTHER) {
			Header location = method.getResponseHeader("location");

			if (location == null) {
				throw new HttpException("Can not find redirect location.");
			} else {
				String locationStr = location.getValue();
				
				// Print the Redirect
				if (DebuggingLog.willPrintDetailedInfo()) {
					DebuggingLog.printDetailedInfo("Location = " + locationStr);
				}
				
				if (!locationStr.toLowerCase().startsWith("http://") && !locationStr.toLowerCase().startsWith("https://")) {
					// Relative location: resolve against the current URI's directory, or against its
					// scheme, host and port when the location starts with a slash
					String redirectURIStr = method.getURI().getURI();
					int slashIndex = redirectURIStr.lastIndexOf("/");
					
					if (locationStr.startsWith("/")) {
						redirectURIStr = method.getURI().getScheme() + "://" + method.getURI().getAuthority();
					} else if (slashIndex != -1) {
						redirectURIStr = redirectURIStr.substring(0, slashIndex+1);
					}
					
					redirectURIStr = redirectURIStr + locationStr;
					locationStr = redirectURIStr;

					// Print the Redirect
					if (DebuggingLog.willPrintDetailedInfo()) {
						DebuggingLog.printDetailedInfo("Redirect URI = " + locationStr);
					}
				}

				// the redirect response is done with: its connection goes back before the next request
				method.releaseConnection();
				method = new GetMethod(locationStr);
				method.setFollowRedirects(true);
				httpClient.executeMethod(method);
			}			
		}
		
		return method;
	}
}
