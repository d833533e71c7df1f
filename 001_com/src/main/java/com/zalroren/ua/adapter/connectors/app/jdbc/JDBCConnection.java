/*
 * Connection that releases itself by passing itself back to the connector it was given.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.ua.adapter.connectors.app.Connection;
import com.zalroren.ua.adapter.connectors.app.IConnector;
import com.zalroren.ua.adapter.exceptions.DataException;

public class JDBCConnection implements Connection {

    private IConnector connector;

    public void release()throws DataException      {
        // Release does nothing unless setConnector was called first.
        if (connector != null) {
            connector.release(this);
        }
    }

    public IConnector getConnector() {
        return this.connector;
    }

    public void setConnector(IConnector cn) {
        this.connector = cn;
    }
}
