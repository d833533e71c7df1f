package com.zalroren.example;

import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.connectors.app.Connection;
import com.zalroren.ua.adapter.connectors.app.ConnectorFactory;
import com.zalroren.ua.adapter.connectors.app.IConnector;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.BusinessObjectHome;
import com.zalroren.ua.adapter.framework.base.ResultInstance;

/**
 * The host's part of running a business object: load the configuration, get the connector it
 * names, create the Customer business object, set its request object, connect, execute, release,
 * then print the request object and the statuses.
 * <p>
 * Arguments: [config.ini] id [new name]. With a new name the action "rename" runs (an update,
 * then a select), else "find". The configuration defaults to example/example.ini.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		int first = (args.length > 0 && args[0].endsWith(".ini")) ? 1 : 0;
		if (args.length <= first) {
			System.err.println("usage: Example [config.ini] id [new name]");
			System.exit(1);
		}
		ResSystem.initializeFrom((first == 1) ? args[0] : "example/example.ini");

		Customer request = new Customer();
		request.setId(Integer.parseInt(args[first]));
		String action = "find";
		if (args.length > first + 1) {
			request.setName(args[first + 1]);
			action = "rename";
		}

		IConnector connector = ConnectorFactory.getConnector();
		BusinessObject businessObject = BusinessObjectHome.createBusinessObject(action, "Customer");
		businessObject.setReqObject(request);
		Connection connection = connector.connect(businessObject);
		ResultInstance result;
		try {
			result = connector.execute(connection, businessObject);
		} finally {
			connector.release(connection);
		}

		System.out.println("request object: " + businessObject.getReqObject());
		System.out.println("statuses: " + result);
	}
}
