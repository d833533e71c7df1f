package com.zalroren.ua.adapter.connectors.tech;

import com.zalroren.base.comm.transaction.TransactionProcessingException;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.soa.message.castormodels.base.Record;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class CommunicationBroker extends BusinessObjectBroker implements IBroker {
    public static final int SUCCESS_CODE = 0;

    /**
     * Raw data bytes
     */
    private byte[] dataBytes;
    
    /**
     * Return code
     */
    private String returnCode;
    
    /**
     * Checks the return code of the response for errors
     * @param returnCode
     */
    protected abstract void checkResponseCodeForErrors(String returnCode);
    
    /**
     * Creates the request record from the unmarshalled request.
     * 
     * @return the request record
     * @throws Exception
     */
    protected abstract Record createRequestRecord( String unmarshalled ) throws Exception;

    /**
     * Creates the response record from the raw response bytes.
     * 
     * @param fArray raw response bytes
     * @return the response record
     * @throws Exception
     */
    protected abstract Record createResponseRecord( byte[] fArray ) throws Exception;
    
    /**
     * Sets the internal fields that describe the transaction.
     */
    protected abstract void setFields() throws Exception;
    
    /**
     * Processes the fields of the returned message bytes.
     * 
     * @param serialized serialized byte array
     */
    protected abstract void processFields(byte[] serialized) throws Exception;
    
    /**
     * Subclasses may override this method to specify the use of delimiters
     * @return true if delimiters are used
     */
    protected boolean hasDelimiter() {
        return true;
    }
    
    /**
     * @param errorMessage
     * @return the exception
     */
    protected TransactionProcessingException createAppProcessingException (
            String errorMessage) {
        return createException(new ErrorStatus(errorMessage));
    }
    
    /**
     * @param errorMessage
     * @param appCodeLabel
     * @return the exception
     */
    protected TransactionProcessingException createAppProcessingException (
            String errorMessage, String appCodeLabel) {
        return createException(new ErrorStatus(errorMessage).asKeyedErrorStatus(appCodeLabel));
    }
    
    /**
     * Returns the raw data bytes
     * @return the raw data bytes
     */
    protected byte[] getDataBytes() {
        return dataBytes;
    }



    /**
     * Returns the return code
     * @return the return code
     */
    protected String getReturnCode() {
        return returnCode;
    }

    /**
     * Sets the raw data bytes
     * @param bs
     */
    protected void setDataBytes(byte[] bs) {
        this.dataBytes = bs;
    }


    /**
     * Sets the return code
     * @param string
     */
    protected void setReturnCode(String string) {
        this.returnCode = string;
    }
    
    /**
    * @param istream
    * @return the byte read
    * @throws IOException
    */
    protected byte readByteWithDelimiter(DataInputStream istream) throws IOException {
        byte b = istream.readByte();
        if (hasDelimiter()) istream.readByte();
        return b;
    }
    
    /**
     * @param istream
     * @param length
     * @return the bytes read
     * @throws IOException
     */
    protected byte[] readBytesWithDelimiter(DataInputStream istream, int length)
    throws IOException {
        byte[] buf = new byte[length];
        istream.read(buf);
        if (hasDelimiter()) istream.readByte();
        return buf;
    }
    
    /**
     * @param istream
     * @param length
     * @return the string read, without NUL characters
     * @throws IOException
     */
    protected String readStringWithDelimiter(DataInputStream istream, final int length)
    throws IOException {        
        byte[] buf = new byte[length];
        istream.read(buf);
        if (hasDelimiter()) istream.readByte();
        return StringFunctions.removeAll(new String(buf) ,'\0');
    }
    
    /**
     * @param ostream
     * @param str
     * @param length
     * @throws IOException
     */
    protected void writeStringWithDelimiter(DataOutputStream ostream, String str, int length)
    throws IOException {
        if (str == null) {
            for (int i = 0; i < length; i++) {
                ostream.writeByte(' ');
            }
            if (!hasDelimiter()) return;
        }
        else {
                ostream.writeBytes(StringFunctions.padLeft(str, ' ', length - str.length()));
            if (!hasDelimiter()) return;
        }
        ostream.writeByte('\0');
    }
    
    /**
     * @param ostream
     * @param str
     * @throws IOException
     */
    protected void writeStringWithDelimiter(DataOutputStream ostream, String str)
    throws IOException {
        ostream.writeBytes(str);
        if (hasDelimiter()) ostream.writeByte('\0');
    }
    
    /**
     * @param ostream
     * @param b
     * @throws IOException
     */
    protected void writeByteWithSeparator(DataOutputStream ostream, byte b)
    throws IOException {
        ostream.write(b);
        if (hasDelimiter()) ostream.writeByte(' ');
    }
    
    /**
     * @param ostream
     * @param buf
     * @throws IOException
     */
    protected void writeBytesWithSeparator(DataOutputStream ostream, byte[] buf)
    throws IOException {
        ostream.write(buf);
        if (hasDelimiter()) ostream.writeByte(' ');
    }
    
    /**
     * @param ostream
     * @param buf
     * @param length
     * @throws IOException
     */
    protected void writeBytesWithSeparator(DataOutputStream ostream, byte[] buf,
            final int length)
    throws IOException {
        if (buf == null) {
            for (int i = 0; i < length; i++) {
                ostream.writeByte(' ');
            }
            if (!hasDelimiter()) return;
        }
        else {
            ostream.write(buf);
            for (int i = 0; i < length - buf.length; i++) {
                ostream.writeByte(' ');
            }
            if (!hasDelimiter()) return;
        }
        ostream.writeByte(' ');
    }
}
