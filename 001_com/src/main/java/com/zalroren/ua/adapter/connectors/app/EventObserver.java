/*
 * Connector that can also watch a business object passed as an event.
 */
package com.zalroren.ua.adapter.connectors.app;

import com.zalroren.ua.adapter.framework.base.BusinessObject;

public interface EventObserver extends IConnector {

    public void watch(BusinessObject  event);

}
