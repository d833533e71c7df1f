/*
 * Resolves and caches one shared IConnector. Its class name comes from the data source named in
 * the adapter environment config, and the class is instantiated reflectively. Any instantiation
 * failure is logged and rethrown as DataException code 102.
 */
package com.zalroren.ua.adapter.connectors.app;

import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.exceptions.DataException;

public class ConnectorFactory {
    public static IConnector conn = null;

    public static IConnector getConnector() throws DataException {
        // Later calls reuse the cached connector. If creation returned null, the field stays null,
        // so the next call tries creation again.
        if (conn == null) {
            conn = createConnector();
        }
        return conn;
    }

    /**
     * Create connector object according to the configured entry class.
     * @throws DataException
     * @return IConnector
     */
    private static IConnector createConnector() throws DataException {
        String functionLog = "ConnectorFactory::createConnector(..) - ";

        IConnector connector = null;
        String dataSource = ResSystem.getConfig().getProperty("Adapter Environment", "DataSourceName");
        String connectorEntryClass = ResSystem.getConfig().getProperty(dataSource, "Adapter.EntryClass");
        try {
            Object entry = Class.forName(connectorEntryClass).newInstance();
            // An instance that is not an IConnector is dropped without an exception, leaving the
            // result null.
            if (entry instanceof IConnector) {
                connector = (IConnector) entry;
            }
        } catch (Exception e) {
            String errMsg = functionLog + "create new data source connection failed, maybe not found entry class:" + connectorEntryClass;
            ResSystem.getLog().reportException(e, errMsg);
            throw new DataException("Create new data source connection failed.", 102);
        }
        return connector;
    }

}
