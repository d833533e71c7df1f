/*
 * Checked exception holding an int error code for send-side failures such as buffer allocation,
 * submit, receive, timeout and encryption errors; the message text comes from a static table
 * shared by every instance.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import java.util.HashMap;

public class TongSendException extends Exception{
	private static final long serialVersionUID =-8566859237461983721L;
	/**
	 * Keys are the decimal strings of the codes, not Integers, so every lookup converts the code
	 * first; the codes run from -1 to -6, then -20 and -21.
	 */
	private static HashMap errorMessages = new HashMap();
	static{
		   errorMessages.put("-1",		" Apply Buffer Memory Fail " 		 );
		   errorMessages.put("-2",		" Submit Request Fail " 		 );
		   errorMessages.put("-3",		" Receive Response Fail " 		 );
		   errorMessages.put("-4",		" Waiting TimeOut " 		 );
		   errorMessages.put("-5",		" Receive Unkown Response Data " 		 );
		   errorMessages.put("-6",		" Get Transaction Description According transCode Fail " );
		   errorMessages.put("-20",		" Encrypt Packet Fail "  );
		   errorMessages.put("-21",		" Encrypt File Fail "  );
	}
	private int errorCode;
	
	public TongSendException(){
		super();
	}
	
	public TongSendException(int key){
		super();
		this.errorCode = key;
	}
	
	public String getMessage(){
	    // Code -4 becomes key "-4"; any code missing from the table, such as -7 or the default 0,
	    // yields a null message.
	    return (String) (errorMessages.get((new Integer(this.errorCode).toString())));
	}
	
	public String getLocalizedMessage(){
		return (String) (errorMessages.get((new Integer(this.errorCode).toString())));
	}
	
	protected int getKey(){
	    return this.errorCode;	
	}
	
	protected void setKey(int key){
	    this.errorCode = key;
	}
}
