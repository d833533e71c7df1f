package com.zalroren.ua.adapter.connectors.app;

import com.zalroren.ua.adapter.exceptions.DataException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.ResultInstance;

/**
 * Runs a business object over a given connection and returns its result instance.
 */
public interface Accessor {

    /**
     * Execute the business object.
     * @param con Connection
     * @param bo BusinessObject
     * @return ResultInstance
     */
    public ResultInstance execute(Connection  con, BusinessObject  bo) throws DataException;

}
