/*
 * Subclass of Connector that adds nothing, used by JDBCBroker as its default connector.
 */
package com.zalroren.ua.adapter.connectors.tech.jdbc;

import com.zalroren.dataaccess.Connector;

public class JDBCConnector extends Connector {
}
