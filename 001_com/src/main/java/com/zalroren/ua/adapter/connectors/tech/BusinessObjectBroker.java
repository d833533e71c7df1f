package com.zalroren.ua.adapter.connectors.tech;

import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.ObjectFunctions;
import com.zalroren.base.util.ResLoader;
import com.zalroren.soa.deployment.RepositoryDeployer;
import com.zalroren.soa.message.castormodels.base.SoaRequestPayloadType;
import com.zalroren.soa.message.castormodels.base.SoaResponsePayloadType;
import com.zalroren.soa.message.castormodels.base.StatusMessage;
import com.zalroren.soa.message.castormodels.base.StatusMessages;
import com.zalroren.soa.message.castormodels.base.XMLMappingDescription;
import com.zalroren.soa.message.castormodels.common.CastorModelInterface;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * BusinessObjectBroker
 * - Provide unmarshall and marshall operations
 * - Provide getter and setter of response and request business objects
 * - Provide basic business object process logic
 * - Delegate to doProcess when payload is not business object
 * 
 */

public abstract class BusinessObjectBroker extends AMFBroker implements IBroker {
    
    /** Request business object */
    private SoaRequestPayloadType requestMessageObject;

    /** Response business object */
    private SoaResponsePayloadType responseMessageObject;

    // The maximum number of the status messages in the response message must never exceed 5.
    public static final int MAX_NUM_STATUS_MESSAGES = 5;
    
    private StatusMessages statusMessages;

    /**
     * Adds a status message unless MAX_NUM_STATUS_MESSAGES has been reached.
     *
     * @param statusMessageText
     * @param statusMessageCode
     */
    public void addStatusMessage(String statusMessageText, String statusMessageCode) {

         if (getStatusMessages().getStatusMessageCount()<MAX_NUM_STATUS_MESSAGES) {
             StatusMessage statusMessage = new StatusMessage();
             statusMessage.setStatusMessageCode(statusMessageCode);
             statusMessage.setStatusMessageText(statusMessageText);

             getStatusMessages().addStatusMessage(statusMessage);
         }
	}

    public void addStatusMessage(ErrorStatus errorStatus) {

         if (getStatusMessages().getStatusMessageCount()<MAX_NUM_STATUS_MESSAGES) {
             StatusMessage statusMessage = new StatusMessage();
             statusMessage.setStatusMessageCode(errorStatus.getErrorID());
             statusMessage.setStatusMessageText(errorStatus.getChineseDescription());

             getStatusMessages().addStatusMessage(statusMessage);
         }
    }


    
    /**
     * Set the status messages
     *
     * @param statusMessages
     */
    protected void setStatusMessages(StatusMessages statusMessages) {
        this.statusMessages = statusMessages;
    }

    /**
     * @return the statusMessages
     */
    protected StatusMessages getStatusMessages() {
        if (null==statusMessages) {

            // Create if null
            setStatusMessages(new StatusMessages());
        }
        return statusMessages;
    }

    /**
     * Creates a new response object of the mapped response class
     *
     * @return the new response object
     * @throws Exception
     */
    public SoaResponsePayloadType createNewResponseObject() throws Exception {
       responseMessageObject = (SoaResponsePayloadType)  ResLoader.getClassForName(getMappingDescription().getRespClassName(), RepositoryDeployer.getInstance().getClassLoader()).newInstance();
       return responseMessageObject;
	
    }	

    /**
     * @return the requestMessageObject
     */
    public SoaRequestPayloadType getRequestMessageObject() {
        return requestMessageObject;
    }

    /**
     * @param requestMessageObject the requestMessageObject to set
     */
    public void setRequestMessageObject(SoaRequestPayloadType requestMessageObject) {
        this.requestMessageObject = requestMessageObject;
    }
    
    /**
     * Return a new response object if currently null
     *
     * @return the response object
     * @throws Exception
     */
    public SoaResponsePayloadType getResponseMessageObject() throws Exception {
        // Create a new response message object if null
        if (null==responseMessageObject) {
           responseMessageObject = createNewResponseObject();
        }
        return responseMessageObject;
    }

    public void setResponseMessageObject(SoaResponsePayloadType record) {
        this.responseMessageObject = record;
    }

    /**
     * Convert the incoming payload into a business object
     *
     * @return the request business object
     * @throws Exception
     */
    protected SoaRequestPayloadType unmarshalRequestBO(String soaRequestPayload ) throws Exception {
        if(isSerializable()){
            return (SoaRequestPayloadType) deSerialized(soaRequestPayload);
        }
        else {
            return unmarshalRequestPayload(soaRequestPayload);
        }
    }

    /**
     * Return the payload is Serializable
     * @return boolean
     */
    public boolean isSerializable(){
        if(isXMLPayload(getPayloadType())){
            return false;
        }else {
            return true;
        }
    }
    
    
    /**
     * Convert the Business Object into a String payload
     *
     * @param recordBO Business object to convert
     * @return Result
     * @throws Exception
     */
    public String marshalResponseBO(SoaResponsePayloadType recordBO) throws Exception{
        if(recordBO != null){
            if(isSerializable()){
                return serialized(recordBO);
            }else{
                StringWriter writer = new StringWriter();
                recordBO.marshal(writer);
                return writer.getBuffer().toString();
            }
        }else{
            return null;
        }
    }
    
    /**
     * @param payLoad
     * @return the deserialized object
     * @throws Exception
     */
    protected Object deSerialized(String payLoad) throws Exception {
        return ObjectFunctions.deSerialized(payLoad,RepositoryDeployer.getInstance().getClassLoader());
    }
    
    /**
     * Serializes the CastorModelInterface into a String object.
     * @param businessObject
     * @return the serialized string
     */
    protected String serialized( CastorModelInterface  businessObject ) throws Exception {
    		return ObjectFunctions.serialized(businessObject,RepositoryDeployer.getInstance().getClassLoader());
    }

    
    /**
     * Uses reflection to call the static unmarshal(Reader) method
     * of the mapped request class.
     * 
     * @param payload
     * @return SoaRequestPayloadType
     */
    protected SoaRequestPayloadType unmarshalRequestPayload( String payload ) throws Exception {
        
    	XMLMappingDescription description = getMappingDescription();
    	
    	String reqClassName = description.getReqClassName();
        
        Class reqClass = ResLoader.getClassForName(reqClassName, RepositoryDeployer.getInstance().getClassLoader());
        
        // Setup the argument to pass to the parameters and the return class type
        Class[] reqArgs =  
                new Class[]{Reader.class};
        Object[] reqArgsObjs = 
                new Object[]{new StringReader(payload)};

        // Invoke the request class's unmarshal method
        Method unmarshal = reqClass.getMethod("unmarshal", reqArgs);
        return (SoaRequestPayloadType) unmarshal.invoke(null, reqArgsObjs);
    }

    /**
     * @param payload
     * @return String
     * @throws Exception
     */
     @Override
     public String doProcess(String payload) throws Exception {
         if (DebuggingLog.willPrintDetailedInfo()) {
             DebuggingLog.printDetailedInfo("BusinessObjectBroker::doProcess(..) - START");
         }

         String toRet = null;
             
         // Process all the incoming business object messages from this point
         if (isBOPattern(getPayloadType())) {
             // Save the raw request message
             setRequestMessage(payload);

             // Convert the payload into a business object
             setRequestMessageObject(unmarshalRequestBO(payload));

             // Process the invocation logic
             invokeBusinessLogic();

             if (isSynchronous()) {
                 if (getResponseMessage() == null && getResponseMessageObject() != null) {
                     setResponseMessage(marshalResponseBO(getResponseMessageObject()));
                 }
                 toRet = getResponseMessage();
             }
         } else {
             toRet = super.doProcess(payload);
         }


         if (DebuggingLog.willPrintDetailedInfo()) {
             DebuggingLog.printDetailedInfo("BusinessObjectBroker::doProcess(..) - END");
         }
         
         return toRet;
    }

}
