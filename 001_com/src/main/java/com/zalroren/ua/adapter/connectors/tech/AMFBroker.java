package com.zalroren.ua.adapter.connectors.tech;

import com.zalroren.base.comm.transaction.TransactionBroker;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.soa.message.castormodels.base.XMLMappingDescription;
import com.zalroren.ua.adapter.exceptions.TransformException;
import com.zalroren.ua.adapter.framework.processor.TransformManager;

/**
 * AMF Framework provides the generic support and functionalities for implementing business logic
 */
public abstract class AMFBroker extends com.zalroren.base.comm.transaction.TransactionBroker {

	// Comma separated execution pattern, e.g. "BO,N"
	private String payloadType;
	
	private boolean isSynchronous = false;
	
    /** 
     * Mapping description of the request/response classes and the mapping file.
     */
    private XMLMappingDescription mappingDescription;

	/**
     * Request id
     */
    private String requestId;
    
    /**
     * Request message
     */
    private String requestMessage;
    
    /**
     * Response message
     */
    private String responseMessage;
    
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String uuid) {
		this.requestId = uuid;
	}


    public String getRequestMessage() {
		return requestMessage;
	}

	public void setRequestMessage(String requestMessage) {
		this.requestMessage = requestMessage;
	}
	
	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
	
	public XMLMappingDescription getMappingDescription() {
		return mappingDescription;
	}

	public void setMappingDescription(XMLMappingDescription mappingDescription) {
		this.mappingDescription = mappingDescription;
	}
	
	public String getTransform(){
		return getMappingDescription().getMappingFile();
	}
	
	public abstract void invokeBusinessLogic() throws Exception;

	/**
	 * @param payload String representation of the payload
	 * @return String representation of the response payload, or null if not synchronous
	 */
	public String doProcess(String payload) throws Exception {
		setRequestMessage(payload);
		invokeBusinessLogic();
		return (isSynchronous()?this.getResponseMessage():null);
	}
	
    public boolean isBOPattern(String payloadType){
        String[] prototype = StringFunctions.asArrayOfStrings(payloadType, ",", false);
        return ("BO".equalsIgnoreCase(prototype[0]));
    }
	
	public void setSynchronous(boolean isSynchronous) {
		this.isSynchronous = isSynchronous;
	}
	
	public boolean isSynchronous() {
		return this.isSynchronous;
	}
	
	/**
	 * Transform xmlString according to rule
	 * @param xmlString
	 * @param rule
	 * @return the transformed string
	 */
	public String doTransform(String xmlString, String rule) throws TransformException {
		return TransformManager.transform(xmlString, rule);
	}
	
    protected boolean isXMLPayload(String payloadType){
        String[] prototype = StringFunctions.asArrayOfStrings(payloadType, ",", false);
        if ("BO".equalsIgnoreCase(prototype[0]) && "N".equalsIgnoreCase(prototype[1])) {
            return true;
        }
        return false;
    }

    public String getPayloadType(){
        return payloadType;
    }

    public void setPayloadType(String payloadType){
        this.payloadType = payloadType;
    }
    
    public String getConnectionType(){
        return this.getClass().getName();
    }
    
    public boolean isRetryable() {
        return false;
    }
    
}
