/*
 * Shared string constants: a configuration section name and a service location key.
 */
package com.zalroren.ua.adapter.connectors.tech.webservice;

public interface WebServiceBrokerConstants
{
   public static final String WEBSERVICE_SECTION = "MyWebservice";
   public static final String SERVICE_LOCATION = "ServiceLocation";
}
