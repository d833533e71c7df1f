/*
 * Contract for a connection that releases itself, possibly throwing DataException.
 */
package com.zalroren.ua.adapter.connectors.app;

import com.zalroren.ua.adapter.exceptions.DataException;

public interface Connection {

    public void release()throws DataException;

}
