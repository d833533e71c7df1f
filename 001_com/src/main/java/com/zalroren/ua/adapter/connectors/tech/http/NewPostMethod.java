package com.zalroren.ua.adapter.connectors.tech.http;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Post method that reports a fixed request character set.
 */
public class NewPostMethod extends PostMethod {

    private String requestCharSet;


    /**
     * @param requestCharSet the character set reported for the request.
     */
    public NewPostMethod(String requestCharSet) {
        super();
        this.requestCharSet = requestCharSet;
    }

    /**
     * @return Returns the requestCharSet.
     */
    public String getRequestCharSet() {
        return requestCharSet;
    }
}
