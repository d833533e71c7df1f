/*
 * Checked exception carrying an int error code; both message getters look that code up in a static
 * table whose keys are the codes written as decimal strings.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import java.util.HashMap;

public class TongOpenException extends Exception{
	private static final long serialVersionUID =-8566859237461983720L;
	private static HashMap errorMessages = new HashMap();
	static{
		   errorMessages.put("-1",		" Already in Transaction " 		);
		   errorMessages.put("-2",		" Get Transaction Number Error "   );
	}
	private int errorCode;

	public TongOpenException(){
		super();
	}
    
	public TongOpenException(int key){
	   super();
	   this.errorCode = key;	
	} 
	
	public String getMessage(){
	       // The int becomes its decimal string, so code -2 looks up key "-2"; a code with no
	       // entry, including 0 from the no-argument constructor, gives a null message.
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
