/*
 * Creates an in-memory H2 table with one page at count 0, and writes an ini whose DataSourceName
 * points at a section holding the database URL and user. It then runs a broker that increments and
 * reads the count through getConnector. The test's own connection reads the table afterwards, so
 * it sees 2 only if the broker's work was committed.
 */
package com.zalroren.ua.adapter.connectors.tech.jdbc;

import static org.junit.Assert.assertEquals;

import com.zalroren.base.core.ResSystem;
import com.zalroren.dataaccess.Connector;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JDBCBrokerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Counts the visits of the page named by the payload and answers the new count.
	 */
	public static class VisitBroker extends JDBCBroker {
		public void invokeBusinessLogic() throws Exception {
			Connector connector = getConnector();
			PreparedStatement update = connector.getDatabaseConnection().prepareStatement(
				"UPDATE VISITS SET N=N+1 WHERE PAGE=?");
			update.setString(1, getRequestMessage());
			connector.executeUpdate(update);
			PreparedStatement query = connector.getDatabaseConnection().prepareStatement(
				"SELECT N FROM VISITS WHERE PAGE=?");
			query.setString(1, getRequestMessage());
			connector.executeSelect(query);
			ResultSet rows = query.getResultSet();
			rows.next();
			setResponseMessage(rows.getString(1));
			// commit comes before release, and the count read by the test's separate connection
			// depends on it.
			connector.commit();
			connector.release();
		}
	}

	@Test
	public void brokerQueriesAndUpdatesThroughItsConnector() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while connections come and go, so
		// the broker's connection reaches the same table.
		String url = "jdbc:h2:mem:visits;DB_CLOSE_DELAY=-1";
		Connection db = DriverManager.getConnection(url, "sa", "");
		db.createStatement().execute("CREATE TABLE VISITS (PAGE VARCHAR(9), N INT); INSERT INTO VISITS VALUES ('home', 0)");
		File ini = folder.newFile();
		FileWriter out = new FileWriter(ini);
		out.write("[Adapter Environment]\nDataSourceName=Web\n[Web]\nAdapter.URL=" + url + "\nAdapter.USER=sa\n");
		out.close();
		ResSystem.initializeFrom(ini.getPath());

		VisitBroker broker = new VisitBroker();
		broker.setPayloadType("STRING");
		broker.setSynchronous(true);
		// The count goes from 0 to 1 on the first call and to 2 on the second; each value is
		// answered as text from getString.
		assertEquals("1", broker.doProcess("home"));
		assertEquals("2", broker.doProcess("home"));
		ResultSet rows = db.createStatement().executeQuery("SELECT N FROM VISITS");
		rows.next();
		assertEquals(2, rows.getInt(1));
	}
}
