/*
 * Defines a DataException for the web connector whose reason code is one of the integer constants
 * here, with getPrefix returning the instance's "HTTP-" text.
 */
package com.zalroren.ua.adapter.connectors.app.web;

import com.zalroren.ua.adapter.exceptions.DataException;

public class WebException extends com.zalroren.ua.adapter.exceptions.DataException {
    private static final long serialVersionUID = -4360352924762211760L; 
    /**
     * Public and non-final on each instance, so a caller can change what getPrefix returns for one
     * exception.
     */
    public String HTTP_ERROR_PREFIX = "HTTP-";
    
    // MISC Error
    public static final int HTTP_MISC_ERROR = 100;
    /**
     * Codes run from 100 to 114 in steps of one, so a new code should take the next free number.
     */
    public static final int HTTP_METHOD_NOT_SUPPORTED = 101;
    public static final int HTTP_URL_INVALID = 102;
    public static final int HTTP_RUNTIME_ERROR = 103;
    public static final int HTTP_TRANSPORT_IO_EXCEPTION = 104;
    public static final int HTTP_SCRAPPING_ITEM_TRANSFORMATION_ERROR = 105;
    public static final int HTTP_SCRAPPING_ITEM_MISMATCH = 106;
    public static final int HTTP_SCRAPPING_ITEM_XPATH_ERROR = 107;
    public static final int HTTP_HTML_TO_XML_IO_EXCEPTION = 108;
    public static final int HTTP_HTML_TO_XML_SAX_EXCEPTION = 109;
    public static final int HTTP_CHARSET_NOT_SUPPORT = 110;
    
    public static final int HTTP_TRANSFORM_METHOD_RUNTIME_ERROR = 111;
    // HTTP Transform methods Error
    public static final int HTTP_TRANSFORM_METHOD_CONNECTION_FIELD_NO_MATCH = 112;
    public static final int HTTP_TRANSFORM_METHOD_CREATE_CONNECTION_FAILED = 113;
    public static final int HTTP_TRANSFORM_METHOD_LOST_CONNECTION_KEY_FAILED = 114;
    
    /**
     * Passes nothing to DataException, so no message or reason code is set.
     */
    protected WebException( ) {
    }
    
    public WebException( String message, int reasonCode) {
        // The reason code is expected to be one of the constants above.
        super( message, reasonCode ); 
    } 

    public String getPrefix() {
    	return this.HTTP_ERROR_PREFIX;
    }

}
