package com.zalroren.ua.adapter.connectors.tech.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class HttpUtility
{
    /**
     * Encode specified URL using a specified character set. All parameters
     * values in the URL are encoded using the specified character set.
     * 
     * @param url
     *            URL to be encoded.
     * @param charSet
     *            the character set used while encoding.
     * @return encoded URL.
     */
    public static String encodeUrl(String url, String charSet)
            throws UnsupportedEncodingException
    {

        int index = url.indexOf("?");
        if (index >= 0)
        {
            String preUrl = url.substring(0, index + 1);

            String paramsUrl = url.substring(index + 1);

            // Extract & encode parameters.
            StringTokenizer tokenizer = new StringTokenizer(paramsUrl, "&");

            while (tokenizer.hasMoreTokens())
            {
                String temp = tokenizer.nextToken();

                index = temp.indexOf("=");

                if (index >= 0)
                {
                    String paramName = temp.substring(0, index);
                    String paramValue = temp.substring(index + 1);

                    temp = paramName + "=";
                    temp = temp + HttpUtility.encodeUrlParam(paramValue, charSet);
                }
                else
                {
                    temp = HttpUtility.encodeUrlParam(temp, charSet);
                }

                preUrl = preUrl + temp + "&";
            }

            int indexLastAmpersand = preUrl.length() - 1;
            return preUrl.substring(0, indexLastAmpersand);
        }
        else
        {
            return url;
        }
    }

    /**
     * Encode a single parameter value.
     * 
     * @param paramValue
     *            URL without parameter encoding.
     * @param charSet
     *            char set used.
     * @return parameter value encoded.
     */
    public static String encodeUrlParam(String paramValue, String charSet)
            throws UnsupportedEncodingException
    {
        try
        {
            String decordePar = URLDecoder.decode(paramValue, charSet);

            String resultingVal = "";
            for (int i = 0; i < decordePar.length(); i++)
            {
                char myC = decordePar.charAt(i);
                if (myC == '#')
                {
                    resultingVal += "%23";
                    continue;
                }
                if (myC == '%')
                {
                    resultingVal += "%25";
                    continue;
                }
                resultingVal += URLEncoder.encode(String.valueOf(myC), charSet);
            }

            return resultingVal;
        }
        catch (IllegalArgumentException e)
        {
            return paramValue;
        }
    }

    /**
     * Attempt to follow redirect.
     * @param client
     * @param connMethod
     * @return the method of the followed redirect, or the given method if
     *         the response is no redirect.
     * @throws org.apache.commons.httpclient.HttpException
     * @throws IOException
     */
    public static HttpMethodBase followRedirect(HttpClient client, HttpMethodBase connMethod)
          throws org.apache.commons.httpclient.HttpException, IOException
    {
        HttpMethodBase retMethod = connMethod;
      
        // check for redirect
        int statusCode = retMethod.getStatusCode();
        if ((statusCode == HttpStatus.SC_MOVED_PERMANENTLY) ||
              (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) ||
              (statusCode == HttpStatus.SC_SEE_OTHER) ||
              (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT))
        {
            // follow redirect if location header present
            Header locationHeader = retMethod.getResponseHeader("location");
      
            if (locationHeader == null)
            {
                throw new org.apache.commons.httpclient.HttpException("Can not find redirect location.");
            }
            else
            {
                String location = locationHeader.getValue();
      
                System.out.println("Location = "+location);
                // build new method
                retMethod = new GetMethod(location);
                
                retMethod.setFollowRedirects(true);
                client.executeMethod(retMethod);
            }
      
        }
      
        return retMethod;

    }
}
