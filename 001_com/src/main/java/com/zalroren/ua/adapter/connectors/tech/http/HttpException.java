package com.zalroren.ua.adapter.connectors.tech.http;

import com.zalroren.ua.adapter.exceptions.DataException;

/**
 * Exception thrown in the case of HTTP oriented connection errors.
 */
public class HttpException extends DataException
{

    private static final long serialVersionUID = -4360352924762211760L;

    public String HTTP_ERROR_PREFIX = "HTTP-";

    /**
     * Default constructor.
     */
    protected HttpException()
    {
    }

    /**
     * Constructor with an error description and error code.
     * 
     * @param description
     *            Error description.
     * @param errorCode
     *            Error code.
     */
    public HttpException(String description, int errorCode)
    {
        super(description, errorCode);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalroren.ua.adapter.exceptions.DataException#getPrefix()
     */
    public String getPrefix()
    {
        return HTTP_ERROR_PREFIX;
    }

    /** Constant, miscellaneous HTTP error. */
    public static final int HTTP_MISC_ERROR = 100;

    /** Constant, unsupported HTTP method */
    public static final int HTTP_METHOD_NOT_SUPPORTED = 101;

    /** Constant, invalid url */
    public static final int HTTP_URL_INVALID = 102;

    /** Constant, runtime error */
    public static final int HTTP_RUNTIME_ERROR = 103;

    /** Constant, transportation related io exception */
    public static final int HTTP_TRANSPORT_IO_EXCEPTION = 104;

    /** Constant, data transformation error */
    public static final int HTTP_SCRAPPING_ITEM_TRANSFORMATION_ERROR = 105;
    
    /** Constant, data item mismatch */
    public static final int HTTP_SCRAPPING_ITEM_MISMATCH = 106;
    
    /** Constant, xpath instructions error */
    public static final int HTTP_SCRAPPING_ITEM_XPATH_ERROR = 107;
    
    /** Constant, IO error html to xml */
    public static final int HTTP_HTML_TO_XML_IO_EXCEPTION = 108;
    
    /** Constant, sax error html to xml */
    public static final int HTTP_HTML_TO_XML_SAX_EXCEPTION = 109;

    /** Constant, charset not support */
    public static final int HTTP_CHARSET_NOT_SUPPORT = 110;
    
    /** Constant, runtime error */
    public static final int HTTP_TRANSFORM_METHOD_RUNTIME_ERROR = 111;

}
