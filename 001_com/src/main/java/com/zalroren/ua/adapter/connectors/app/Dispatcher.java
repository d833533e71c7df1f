/*
 * Connector that can also fire a business object as an event.
 */
package com.zalroren.ua.adapter.connectors.app;

import com.zalroren.ua.adapter.framework.base.BusinessObject;

public interface Dispatcher extends IConnector {

    public void fire(BusinessObject  event);

}
