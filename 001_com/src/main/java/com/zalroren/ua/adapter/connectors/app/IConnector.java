/*
 * Opens connections, either plainly or from a business object, and releases them. Also executes
 * business objects through the inherited Accessor method.
 */
package com.zalroren.ua.adapter.connectors.app;

import com.zalroren.ua.adapter.exceptions.DataException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;

public interface IConnector   extends Accessor {

    public Connection  connect() throws DataException;

    public Connection  connect(BusinessObject  businessObject) throws DataException;

    public void          release(Connection con)throws DataException;

}
