/*
 * Base for brokers that call a CORBA service whose object reference is stored in a local file.
 * invoke lazily runs initStub, which sets JVM-wide ORB implementation properties, creates one ORB
 * per broker, reads the reference from the file named by getIORName and narrows it to a stub
 * through a reflectively loaded helper class; then it runs the subclass's processFunction.
 * Subclasses reach the results through getStub and getORB.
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

import java.io.FileReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.Properties;

import org.omg.CORBA.ORB;

public abstract class LocalCorbaBroker extends ObjectInvokingBroker implements AdapterConstants
{
  private static String CORBA_ERROR_PREFIX = "LocalCORBA-";
  protected Object stub;
  private ORB orb = null;
  public LocalCorbaBroker() {
    super();
  }

  /**
   * A code that parses to 0 returns quietly; any other number throws keyed with this class's
   * prefix, so "7" becomes key "LocalCORBA-7". A null or non-numeric code makes parseInt throw
   * NumberFormatException.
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

  public boolean isRetryable() {return false;}

  protected Object invoke() throws CorbaBrokerException {
    String LOG_HEADER = "LocalCorbaBroker::invoke() - ";
    if(DebuggingLog.willPrintDetailedInfo()) {
        DebuggingLog.printDetailedInfo(LOG_HEADER + "------------START");
    }

    // The stub is built on first use and reused after that. While it stays null, every call runs
    // initStub again, on the ORB made by the first call.
    if(stub == null)
      initStub();

    Object result = null;
    try {
        result = processFunction();
    }
    catch(Exception ex) {
  		// The original exception reaches only the log; the caller sees code 105 with a fixed
  		// message.
  		ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
      throw new CorbaBrokerException(CorbaBrokerException.SERVICE_INVOKE_ERROR, "Error in process!");
    }

    if(DebuggingLog.willPrintDetailedInfo()) {
      DebuggingLog.printDetailedInfo(LOG_HEADER + "------------END");
    }
    return result;
  }
  
  private void initStub() throws CorbaBrokerException {
    String LOG_HEADER = "LocalCorbaBroker::initStub() - ";
    if(DebuggingLog.willPrintDetailedInfo()) {
        DebuggingLog.printDetailedInfo(LOG_HEADER + "------------START");        
    }

    Class helperClass = null;
    String className = null;

    try {
      // System.getProperties returns the live JVM properties, so these two settings affect every
      // later ORB.init in the process, not just this broker.
      Properties props = System.getProperties();
      props.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.se.internal.POA.POAORB");
      props.setProperty("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.se.internal.corba.ORBSingleton");
      if(orb == null)
        orb = ORB.init((String[])null, props);
      
      // When isComplex is true only the ORB is prepared and stub stays null, so processFunction
      // runs with a null stub.
      if(!isComplex()) {
        // get stub by way of the service helper class
        className = getServiceHelperClassName();
        // A null or empty helper name ends setup early with a null stub and without the END debug
        // line.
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

        // Load IOR's file
        LineNumberReader lnr = null;
        String strline = null;
        String strIORFile = getIORName();

        // Only the first line of the IOR file is read; it must hold the whole stringified object
        // reference that string_to_object turns into a CORBA object.
        FileReader fr = new FileReader(strIORFile);
        lnr = new LineNumberReader(fr);
        try {
          strline = lnr.readLine();
        } finally {
          lnr.close();
        }
      
        org.omg.CORBA.Object obj = orb.string_to_object(strline);
        
        // Get service's stub
        Class[] methodParamClasses = new Class[1];
        methodParamClasses[0] = org.omg.CORBA.Object.class;
        // The helper must declare a public static narrow(org.omg.CORBA.Object); since it is
        // static, the receiver passed to invoke is ignored and the returned object becomes the
        // stub.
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
      // Any setup failure, such as a missing IOR file, is logged and reported as code 102.
      ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
	    throw new CorbaBrokerException(CorbaBrokerException.SERVICE_INIT_ERROR, "Service stub initialize failure!");
    }
  }
  
  protected abstract String getServiceObjectName();
  
  protected abstract String getIORName();

  protected abstract boolean isComplex();

  protected abstract java.lang.Object processFunction() throws java.lang.Exception;
  
  protected abstract String getServiceHelperClassName();

}
