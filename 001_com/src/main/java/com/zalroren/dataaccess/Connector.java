package com.zalroren.dataaccess;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.DESEncryption;
import com.zalroren.base.util.ResLoader;
import com.zalroren.soa.deployment.RepositoryDeployer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A JDBC database connection of one data source, read from the section [&lt;DataSourceName&gt;]:
 * Adapter.DRIVER (driver class, optional for JDBC 4 drivers), Adapter.URL, Adapter.USER and
 * Adapter.PASSWORD (DES-encrypted with the key getPWDKey gives). Auto-commit is off.
 */
public class Connector implements Serializable {

	private static final long serialVersionUID = 1L;

	private String curDataSourceName;

	private transient Connection databaseConnection;

	public String getCurDataSourceName() {
		if (curDataSourceName == null) {
			curDataSourceName = ResSystem.getConfig().getProperty("Adapter Environment", "DataSourceName");
		}
		return curDataSourceName;
	}

	public void setCurDataSourceName(String curDataSourceName) {
		this.curDataSourceName = curDataSourceName;
	}

	/**
	 * @return the key that decrypts Adapter.PASSWORD: [Adapter Environment] PasswdKey
	 */
	protected String getPWDKey() {
		return ResSystem.getConfig().getProperty("Adapter Environment", "PasswdKey", "1111111111111111");
	}

	/**
	 * Opens the connection to the data source (closing one still open).
	 */
	public void createConnection() throws SQLException {
		releaseConnection();
		String section = getCurDataSourceName();
		String driver = ResSystem.getConfig().getProperty(section, "Adapter.DRIVER");
		String url = ResSystem.getConfig().getProperty(section, "Adapter.URL");
		String user = ResSystem.getConfig().getProperty(section, "Adapter.USER");
		String password = ResSystem.getConfig().getProperty(section, "Adapter.PASSWORD");
		Properties info = new Properties();
		if (user != null) {
			info.setProperty("user", user);
		}
		if (password != null && password.length() > 0) {
			info.setProperty("password", DESEncryption.unencrypt16(password, getPWDKey()));
		}
		Connection connection;
		if (driver == null || driver.length() == 0) {
			connection = DriverManager.getConnection(url, info);
		} else {
			// the driver may sit in the repository, out of DriverManager's sight: ask it directly
			try {
				Driver jdbcDriver = (Driver)ResLoader.getClassForName(driver,
					RepositoryDeployer.getInstance().getClassLoader()).newInstance();
				connection = jdbcDriver.connect(url, info);
			} catch (SQLException e) {
				throw e;
			} catch (Exception e) {
				throw new SQLException("JDBC driver " + driver + " cannot be loaded: " + e);
			}
			if (connection == null) {
				throw new SQLException("JDBC driver " + driver + " does not accept " + url);
			}
		}
		connection.setAutoCommit(false);
		databaseConnection = connection;
	}

	/**
	 * @return the open connection, opened first if there is none
	 */
	public Connection getDatabaseConnection() throws SQLException {
		if (databaseConnection == null) {
			createConnection();
		}
		return databaseConnection;
	}

	public void commit() throws SQLException {
		if (databaseConnection != null) {
			databaseConnection.commit();
		}
	}

	public void rollback() {
		if (databaseConnection != null) {
			try {
				databaseConnection.rollback();
			} catch (SQLException e) {
				ResSystem.getLog().reportException(e, "Connector: rollback failed");
			}
		}
	}

	public void executeSelect(PreparedStatement statement) throws SQLException {
		statement.execute();
	}

	public void executeUpdate(PreparedStatement statement) throws SQLException {
		statement.executeUpdate();
	}

	/**
	 * Closes the connection, if open.
	 */
	public void releaseConnection() {
		if (databaseConnection != null) {
			try {
				databaseConnection.close();
			} catch (SQLException e) {
				ResSystem.getLog().reportException(e, "Connector: close failed");
			}
			databaseConnection = null;
		}
	}

	public void release() {
		releaseConnection();
	}
}
