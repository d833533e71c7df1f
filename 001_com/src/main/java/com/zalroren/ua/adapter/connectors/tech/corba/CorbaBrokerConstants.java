/*
 * Names the configuration section and key for a CORBA web service location.
 */
package com.zalroren.ua.adapter.connectors.tech.corba;

public interface CorbaBrokerConstants {
  
  //CorbaBroker Configuration Info
  public static final String WEBSERVICE_SECTION = "MyWebservice";
  public static final String SERVICE_LOCATION = "ServiceLocation";
}
