package com.zalroren.ua.adapter.connectors.tech;

/**
 * Basic interface for all brokers. 
 */
public interface IBroker {
    /**
     * @param payload String representation of the payload
     * @return String representation of the response payload
     */
    public String doProcess(String payload) throws Exception;
}
