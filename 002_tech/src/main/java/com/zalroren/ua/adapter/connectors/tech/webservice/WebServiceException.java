package com.zalroren.ua.adapter.connectors.tech.webservice;

import com.zalroren.base.exceptions.DataException;

public class WebServiceException extends DataException
{
   private static final long serialVersionUID = 7754623173922702571L;
   /**
    * This is an instance field, not static, and nothing in this class reads it.
    */
   public String WEBSERVICE_ERROR_PREFIX = "WEBSERVICE-";
   /**
    * Codes 100 to 106 identify which step failed. The same value goes to DataException and into
    * errCode.
    */
   public static final int WSDL_LOCATION_ERROR = 100;
   public static final int SERVICE_NAME_ERROR = 101;
   public static final int SERVICE_INIT_ERROR = 102;
   public static final int PORT_NAME_ERROR = 103;
   public static final int PORT_INIT_ERROR = 104;
   public static final int SERVICE_INVOKE_ERROR = 105;
   public static final int SERVICE_LOCATION_ERROR = 106;
   protected int errCode;

   /**
    * Creates an exception with the provided error messages and code.
    *
    * @param errCode error code to be used in identifying source of exception
    * @param errMsg  error message describing the exception
    */
   public WebServiceException(int errCode, String errMsg)
   {
      super(errMsg, errCode);
      this.errCode = errCode;
   }
}
