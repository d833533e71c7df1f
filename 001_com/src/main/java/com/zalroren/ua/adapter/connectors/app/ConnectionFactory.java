/*
 * Builds a connection in three steps. It reads the configured data source name, then reads that
 * source's entry class name, and instantiates that class reflectively. If the instance is an
 * IConnector, its connect result is returned.
 */
package com.zalroren.ua.adapter.connectors.app;

import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.exceptions.DataException;

public class ConnectionFactory {

    public static ConnectionFactory connectorFactory;

    public static ConnectionFactory getInstance() throws DataException {

        // The instance is created on the first call and reused afterwards.
        if (connectorFactory == null) {
            connectorFactory = new ConnectionFactory();
        }
        return connectorFactory;
    }

    /**
     * Create connection to data source.
     * @throws DataException
     * @return Connection connection to data source
     */
    public static Connection createConnection() throws DataException {
        String functionLog = "ConnectorFactory::createConnector(..) - ";
        Connection connection = null;
        // The environment section names the data source, and that data source's own section names
        // the entry class.
        String dataSource = ResSystem.getConfig().getProperty("Adapter Environment", "DataSourceName");
        String connectorEntryClass = ResSystem.getConfig().getProperty(dataSource, "Adapter.EntryClass");
        try {
            Object object = Class.forName(connectorEntryClass).newInstance();
            // An entry class that is not an IConnector produces a null connection rather than an
            // exception.
            if (object instanceof IConnector) {
                IConnector connector = (IConnector) object;
                connection = connector.connect();
            }
        } catch (Exception e) {
            String errMsg = functionLog + "create new data source connection failed, maybe not found entry class:" + connectorEntryClass;
            ResSystem.getLog().reportException(e, errMsg);
            throw new DataException("Create new data source connection failed.", 102);
        }
        return connection;
    }

}
