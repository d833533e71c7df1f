package com.zalroren.ua.adapter.connectors.tech.jdbc;

import com.zalroren.dataaccess.Connector;
import com.zalroren.ua.adapter.common.AdapterConstants;
import com.zalroren.ua.adapter.connectors.tech.BusinessObjectBroker;

public abstract class JDBCBroker extends BusinessObjectBroker implements AdapterConstants {

    protected static final String APPL_ROUTING_ID = "JDBC";
    
	//connector
	private Connector connector = new JDBCConnector();

    /**
     * Constructor for JDBCBroker.
     */
    public JDBCBroker() {
        super();
    }

    /**
     * @return the connector object.
     */
    public Connector getConnector() {
        return connector;
    }

    /**
     * Simple setter method for the <code>connector</code> member variable.
     *
     * @param connector to use in this object.
     */
    public void setConnector(Connector connector) {
        this.connector = connector;
    }
   
}
