package com.zalroren.ua.adapter.connectors.tech.corba;

import com.zalroren.base.exceptions.DataException;

public class CorbaBrokerException extends DataException
{
  private static final long serialVersionUID = 7754623173922702571L;
  public String CORBA_ERROR_PREFIX = "CORBA-";
  
  // Error Code Sequence
  public static final int SERVICE_NAME_ERROR = 101;
  public static final int SERVICE_INIT_ERROR = 102;  
  public static final int SERVICE_INVOKE_ERROR = 105;   

	protected int errCode;

/**
 * Creates the exception with the given error code and message.
 */
public CorbaBrokerException(int newErrorCode, String newErrorString) {

  super(newErrorString, newErrorCode);

  // Kept in a protected field as well as passed up, so subclasses can read the code directly.
  this.errCode = newErrorCode;
}
}
