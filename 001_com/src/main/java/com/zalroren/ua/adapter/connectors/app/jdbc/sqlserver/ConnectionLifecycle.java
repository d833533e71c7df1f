package com.zalroren.ua.adapter.connectors.app.jdbc.sqlserver;

/**
 * <code>ConnectionLifecycle</code> defines methods to manage a connection’s lifecycle.
 */
interface ConnectionLifecycle {

    /**
     * Opens a connection.
     * @throws SQLServerException Generic exception
     */
    void open() throws SQLServerException;

    /**
     * Clears any state from prior use.
     */
    void reset();

    /**
     * Closes a connection.
     * @throws SQLServerException Generic exception
     */
    void close() throws SQLServerException;
}
