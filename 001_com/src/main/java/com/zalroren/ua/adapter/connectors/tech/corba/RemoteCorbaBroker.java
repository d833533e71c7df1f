/*
 * Base for brokers that call a CORBA service found through a naming service. invoke lazily runs
 * initStub, which reads the naming service URL from configuration, sets the JVM-wide ORB
 * implementation properties, creates one ORB per broker, resolves the NamingContextExt from the
 * URL and, unless isComplex is true, looks up getServiceObjectName in it and narrows the result to
 * a stub through a reflectively loaded helper class. processFunction then makes the actual call,
 * reaching the stub, ORB and naming context through getStub, getORB and getNc.
 */
package com.zalroren.ua.adapter.connectors.tech.corba;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.ResLoader;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.soa.deployment.RepositoryDeployer;
import com.zalroren.ua.adapter.common.AdapterConstants;
import com.zalroren.ua.adapter.connectors.tech.ObjectInvokingBroker;

import java.lang.reflect.Method;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

public abstract class RemoteCorbaBroker extends ObjectInvokingBroker implements AdapterConstants {
  private static String CORBA_ERROR_PREFIX = "RemoteCORBA-";
  protected static String SERVER_CONNECTION = "CORBA";
  protected Object stub;
  protected ORB orb = null;
  protected NamingContextExt nc = null;
  private static String URL = "URL";

public RemoteCorbaBroker() {
	super();
}

/**
 * Same rule as the local broker but with prefix "RemoteCORBA-": "0" passes, "3" throws keyed
 * "RemoteCORBA-3", and a non-numeric code throws NumberFormatException.
 */
protected void checkResponseCodeForErrors(String errcode)
{
	if(Integer.parseInt(errcode) == SUCCESS_CODE)
		return;
	throw createException(new ErrorStatus("Error response from connected server.").asKeyedErrorStatus(CORBA_ERROR_PREFIX + errcode));
}

public String getConnectionType()
{
	return ResSystem.getConfig().getProperty("Adapter Environment", "Category");
}

protected Object getStub() {
	return stub;
}

protected Object getORB() {
    return orb;
}

protected Object getNc() {
    return nc;
}

public boolean isRetryable() {return false;}

protected Object invoke() throws CorbaBrokerException {
    String LOG_HEADER = "RemoteCorbaBroker::invoke() - ";

    if(DebuggingLog.willPrintDetailedInfo()) {
        DebuggingLog.printDetailedInfo(LOG_HEADER + "------------START");
    }

    // The stub is built on first use. While it stays null, every call repeats the naming lookup
    // on the ORB made by the first call.
    if(stub == null)
        initStub();

    Object result = null;
    try {
        result = processFunction();
    } catch(Exception ex) {
        // Only the log keeps the cause; callers get code 105.
        ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
        throw new CorbaBrokerException(CorbaBrokerException.SERVICE_INVOKE_ERROR, "Error in process!");
    }

    if(DebuggingLog.willPrintDetailedInfo()) {
        DebuggingLog.printDetailedInfo(LOG_HEADER + "------------END");
    }
    return result;
}


private void initStub() throws CorbaBrokerException {
  String LOG_HEADER = "RemoteCorbaBroker::initStub() - ";

  if(DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo(LOG_HEADER + "------------START");
  }

  Class helperClass = null;
  String className = null;
  // The URL is read before the try, so an exception from getServiceURL itself leaves this method
  // unwrapped.
  String serviceURL = getServiceURL();

  try {
  
    // A null or empty URL stops setup before any ORB is created.
    if(serviceURL == null || serviceURL.equals("")) {
      throw new CorbaBrokerException(CorbaBrokerException.SERVICE_INIT_ERROR, "ServiceURL is null!");
    }
    Properties props = System.getProperties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.se.internal.POA.POAORB");
    props.setProperty("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.se.internal.corba.ORBSingleton");
    if(orb == null)
      orb = ORB.init((String[])null, props);
    
    //resolve namingcontextExt 
    nc = NamingContextExtHelper.narrow(orb.string_to_object(serviceURL));
    
    if(!isComplex()) {
      // get stub by way of the service helper class
      className = getServiceHelperClassName();
      if(StringFunctions.isNullOrEmpty(className)) {
          stub = null;
          return;
      }
      
      helperClass = null;
      
      try {
          ClassLoader itsLoader = RepositoryDeployer.getInstance().getClassLoader();
          helperClass = ResLoader.getClassForName(className, itsLoader);
      }
      catch (ClassNotFoundException cnfe) {
          ResSystem.getLog().reportException(cnfe,cnfe.getLocalizedMessage());
          throw new CorbaBrokerException(CorbaBrokerException.SERVICE_NAME_ERROR, "Service Helper class name is wrong!");
      }

      // resolve the service object by name
      org.omg.CORBA.Object obj = nc.resolve_str(getServiceObjectName());
      
      // Get service's stub
      Class[] methodParamClasses = new Class[1];
      methodParamClasses[0] = org.omg.CORBA.Object.class;
      // narrow must be public and static on the helper, since invoke passes the Class object as
      // receiver; the returned object becomes the stub.
      Method mtd = helperClass.getMethod("narrow", methodParamClasses);
      Object[] methodParamValues = new Object[1];
      methodParamValues[0] = obj;
      stub = mtd.invoke(helperClass, methodParamValues);
    }
    if(DebuggingLog.willPrintDetailedInfo()) {
          DebuggingLog.printDetailedInfo(LOG_HEADER + "------------END");
    }
  } 
  catch (Exception ex) {
    // Any failure here, from an unreachable naming service to an unknown name or a rejected
    // narrow, is logged and surfaces as code 102.
    ResSystem.getLog().reportException(ex,ex.getLocalizedMessage());
    throw new CorbaBrokerException(CorbaBrokerException.SERVICE_INIT_ERROR, "Service stub initialize failure!");
  }
}

protected abstract String getServiceObjectName();

protected abstract Object processFunction() throws java.lang.Exception;

protected abstract boolean isComplex();

protected abstract String getServiceHelperClassName();

/**
 * Reads key "URL" of section "CORBA"; subclasses may override it to take the naming service
 * location from elsewhere.
 */
protected String getServiceURL() {
  return ResSystem.getConfig().getProperty(SERVER_CONNECTION,URL);
}

}
