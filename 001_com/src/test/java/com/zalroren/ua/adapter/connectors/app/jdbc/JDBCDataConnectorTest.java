/*
 * Runs the JDBC connector path end to end once for each database flavour, over an H2 in-memory
 * database put into that vendor's compatibility mode. Before each test setUp creates and fills a
 * new database, writes an ini naming the flavour's connector as entry class plus the Account,
 * Customer and Visitor definition files into the shared temporary folder, and loads the ini. Tests
 * then go through run, which does what a host does with a single execute per action, and read
 * results back from the request object, the action's variables and the statuses that execute
 * returned.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.connectors.app.Connection;
import com.zalroren.ua.adapter.connectors.app.ConnectionFactory;
import com.zalroren.ua.adapter.connectors.app.ConnectorFactory;
import com.zalroren.ua.adapter.connectors.app.IConnector;
import com.zalroren.ua.adapter.connectors.app.jdbc.db2.DB2DataConnector;
import com.zalroren.ua.adapter.connectors.app.jdbc.db2.DB2Exception;
import com.zalroren.ua.adapter.connectors.app.jdbc.oracle.OracleDataConnector;
import com.zalroren.ua.adapter.connectors.app.jdbc.oracle.OracleException;
import com.zalroren.ua.adapter.connectors.app.jdbc.sqlserver.SQLServerDataConnector;
import com.zalroren.ua.adapter.connectors.app.jdbc.sqlserver.SQLServerException;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.exceptions.DataException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.BusinessObjectHome;
import com.zalroren.ua.adapter.framework.base.Statuses;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The host's part with each JDBC connector flavour as Adapter.EntryClass, over H2 in the
 * matching mode.
 */
@RunWith(Parameterized.class)
public class JDBCDataConnectorTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Incremented in each setUp so every test gets a fresh database name; rows changed by one
	 * test, such as the renames, never reach another.
	 */
	private static int databases;

	/**
	 * Account rows come back as instances of this class. Like Customer it is Serializable, while
	 * the Visitor test shows a value class without it being rejected.
	 */
	public static class Account implements Serializable {
		private int owner;
		private String no;
		private double amount;
		private Customer holder;
		public int getOwner() { return owner; }
		public void setOwner(int owner) { this.owner = owner; }
		public String getNo() { return no; }
		public void setNo(String no) { this.no = no; }
		public double getAmount() { return amount; }
		public void setAmount(double amount) { this.amount = amount; }
		public Customer getHolder() { return holder; }
		public void setHolder(Customer holder) { this.holder = holder; }
	}

	public static class Customer implements Serializable {
		private int id;
		private String name;
		private List<Account> accounts = new ArrayList<Account>();
		private Account largest;
		private byte[] photo;
		private String memo;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		/**
		 * Returns a copy of the list as an array; accounts are appended through addAccounts, since
		 * the list field has no setter.
		 */
		public Account[] getAccounts() { return accounts.toArray(new Account[accounts.size()]); }
		public void addAccounts(Account account) { accounts.add(account); }
		public Account getLargest() { return largest; }
		public void setLargest(Account largest) { this.largest = largest; }
		public byte[] getPhoto() { return photo; }
		public void setPhoto(byte[] photo) { this.photo = photo; }
		public String getMemo() { return memo; }
		public void setMemo(String memo) { this.memo = memo; }
	}

	/**
	 * Has a readable Name like the other classes but does not implement Serializable, which
	 * rowsOfAValueClassThatIsNotSerializableFailAtOnce relies on.
	 */
	public static class Visitor {
		private String name;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/**
	 * Each row gives the entry class, the H2 MODE value and the JDBCException subclass that
	 * flavour's failures must arrive as; runs are labelled by the mode.
	 */
	@Parameters(name = "{1}")
	public static Collection<Object[]> flavours() {
		return Arrays.asList(new Object[][] {
			{DB2DataConnector.class, "DB2", DB2Exception.class},
			{OracleDataConnector.class, "Oracle", OracleException.class},
			{SQLServerDataConnector.class, "MSSQLServer", SQLServerException.class}});
	}

	private final Class entryClass;

	private final String mode;

	private final Class vendorException;

	/**
	 * Set by run from the value execute returns, so tests can read the statuses of the last
	 * action.
	 */
	private Statuses statuses;

	public JDBCDataConnectorTest(Class entryClass, String mode, Class vendorException) {
		this.entryClass = entryClass;
		this.mode = mode;
		this.vendorException = vendorException;
	}

	@Before
	public void setUp() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after db.close below, so the
		// connector can open the same data later through the URL in the ini.
		String url = "jdbc:h2:mem:bo" + (++databases) + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1";
		java.sql.Connection db = DriverManager.getConnection(url, "sa", "secret");
		// ACCOUNT rows are inserted out of key order, so A-1 coming first in a result shows the
		// ORDER BY NO in byOwner at work. Owner 1 holds two accounts, 20.5 and 10, and owner 2
		// holds one.
		db.createStatement().execute("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(20));"
			+ "CREATE TABLE ACCOUNT (NO VARCHAR(8) PRIMARY KEY, OWNER INT, AMOUNT DOUBLE);"
			+ "CREATE TABLE RENAMED (ID INT PRIMARY KEY, NAME VARCHAR(20));"
			+ "CREATE TABLE NOTE (ID INT PRIMARY KEY, PHOTO BLOB, MEMO BLOB);"
			+ "INSERT INTO NOTE VALUES (1, X'0080ff0a41', X'6c696e6520310a6c696e652032');"
			+ "INSERT INTO CUSTOMER VALUES (1, 'Ann'), (2, 'Bob');"
			+ "INSERT INTO ACCOUNT VALUES ('A-2', 1, 20.5), ('A-1', 1, 10), ('B-1', 2, 5)");
		db.close();
		// Adapter.PASSWORD is the encrypted text that CoreRulesTest decrypts to secret, the
		// password this database was created with.
		write("uadapter.ini", "[Adapter Environment]\nDataSourceName=Shop\nRepository=" + folder.getRoot() + "\n"
			+ "[Shop]\nAdapter.EntryClass=" + entryClass.getName() + "\n"
			+ "Adapter.Definition=" + JDBCBusinessObjectDefinition.class.getName() + "\n"
			+ "Adapter.DRIVER=org.h2.Driver\nAdapter.URL=" + url + "\nAdapter.USER=sa\nAdapter.PASSWORD=f0895ea155af9258\n");
		// largest binds Owner to both placeholders, then runs Customer.named with Id taken from
		// Owner and stores that customer in Holder, so one procedure call nests inside another.
		write("Account.xml", "<BusinessObject class='" + Account.class.getName() + "'>"
			+ "<Field name='Owner' type='int'/><Field name='No' type='string'/><Field name='Amount' type='double'/>"
			+ "<Action name='byOwner' result='objects'><Method type='datasource' parameters='Owner'>"
			+ "<Method-Body>SELECT NO, AMOUNT FROM ACCOUNT WHERE OWNER=? ORDER BY NO</Method-Body>"
			+ "<Result type='objects'>No,Amount</Result></Method></Action>"
			+ "<Action name='largest' result='object'><Method type='datasource' parameters='Owner,Owner'><Method-Body>SELECT NO,"
			+ " AMOUNT FROM ACCOUNT WHERE OWNER=? AND AMOUNT=(SELECT MAX(AMOUNT) FROM ACCOUNT WHERE OWNER=?)</Method-Body>"
			+ "<Result type='object'>No,Amount</Result></Method><Method type='procedure' name='named' verb='Customer'>"
			+ "<Prepare><SetColumn name='Id' value='Owner'/></Prepare><Result column='Holder'/></Method></Action></BusinessObject>");
		// find puts the first column into Name and the count into the list variable Count, which
		// is not a Customer field. nickname maps to a column with no matching field, and anyone
		// returns two rows for an object result, giving codes 107 and 101 in the last update test.
		// rename runs an UPDATE and then an INSERT into RENAMED in one action.
		write("Customer.xml", "<BusinessObject class='" + Customer.class.getName() + "'>"
			+ "<Field name='Id' type='int'/><Field name='Name' type='string'/>"
			+ "<Field name='Accounts' type='" + Account.class.getName() + "' list='true'/>"
			+ "<Field name='Photo' type='blob'/><Field name='Memo' type='string'/>"
			+ "<Action name='note' result='object'><Method type='datasource' parameters='Id'><Method-Body>SELECT PHOTO,"
			+ " MEMO FROM NOTE WHERE ID=?</Method-Body><Result type='object'>Photo,Memo</Result></Method></Action>"
			+ "<Action name='find' result='object'><Variable name='Count' type='int' list='true'/>"
			+ "<Method type='datasource' parameters='Id'><Method-Body>SELECT NAME, (SELECT COUNT(*) FROM ACCOUNT A"
			+ " WHERE A.OWNER=C.ID) FROM CUSTOMER C WHERE C.ID=?</Method-Body><Result type='object'>Name, Count</Result>"
			+ "</Method><Method type='procedure' name='byOwner' verb='Account'><Prepare><SetColumn name='Owner'"
			+ " value='Id'/></Prepare><Result column='Accounts'/></Method></Action>"
			+ "<Action name='everyone' result='objects'><Method type='datasource'><Method-Body>SELECT ID, NAME FROM"
			+ " CUSTOMER ORDER BY ID</Method-Body><Result type='objects'>Id,Name</Result></Method>"
			+ "<Method type='procedure' name='byOwner' verb='Account'><Prepare><SetColumn name='Owner' value='Id'/></Prepare>"
			+ "<Result column='Accounts'/></Method><Method type='procedure' name='largest' verb='Account'><Prepare>"
			+ "<SetColumn name='Owner' value='Id'/></Prepare><Result column='Largest'/></Method></Action>"
			+ "<Action name='named' result='object'><Method type='datasource' parameters='Id'><Method-Body>SELECT NAME FROM"
			+ " CUSTOMER WHERE ID=?</Method-Body><Result type='object'>Name</Result></Method></Action>"
			+ "<Action name='all' result='objects'><Method type='datasource'><Method-Body>SELECT ID, NAME FROM"
			+ " CUSTOMER ORDER BY ID</Method-Body><Result type='objects'>Id,Name</Result></Method></Action>"
			+ "<Action name='rename'><Method type='datasource' parameters='Name,Id'><Method-Body>UPDATE CUSTOMER"
			+ " SET NAME=? WHERE ID=?</Method-Body><Result type='status'/></Method><Method type='datasource'"
			+ " parameters='Id,Name'><Method-Body>INSERT INTO RENAMED VALUES (?, ?)</Method-Body><Result type='status'/></Method>"
			+ "</Action>"
			+ "<Action name='nickname' result='object'><Method type='datasource' parameters='Id'><Method-Body>"
			+ "SELECT NAME FROM CUSTOMER WHERE ID=?</Method-Body><Result type='object'>Nickname</Result></Method>"
			+ "</Action><Action name='anyone' result='object'><Method type='datasource'><Method-Body>SELECT NAME"
			+ " FROM CUSTOMER</Method-Body><Result type='object'>Name</Result></Method></Action></BusinessObject>");
		// A plain objects select with the same shape as Customer.all; only the value class
		// differs.
		write("Visitor.xml", "<BusinessObject class='" + Visitor.class.getName() + "'><Field name='Name' type='string'/>"
			+ "<Action name='all' result='objects'><Method type='datasource'><Method-Body>SELECT NAME FROM CUSTOMER"
			+ "</Method-Body><Result type='objects'>Name</Result></Method></Action></BusinessObject>");
		ResSystem.initializeFrom(new File(folder.getRoot(), "uadapter.ini").getPath());
		// Cleared once the ini is loaded, because each parameter names a different
		// Adapter.EntryClass and the first test expects getConnector to return an instance of it.
		ConnectorFactory.conn = null;
	}

	private static void write(String name, String text) throws IOException {
		FileWriter out = new FileWriter(new File(folder.getRoot(), name));
		out.write(text);
		out.close();
	}

	/**
	 * The host's part: create the BO, set its request object, connect, execute, release.
	 */
	private BusinessObject run(String action, int id, String name) throws Exception {
		// Every action reads its parameters from this request; Name is left null except for
		// rename.
		Customer request = new Customer();
		request.setId(id);
		request.setName(name);
		BusinessObject bo = BusinessObjectHome.createBusinessObject(action, "Customer");
		bo.setReqObject(request);
		IConnector connector = ConnectorFactory.getConnector();
		Connection connection = connector.connect(bo);
		try {
			// The connector runs all methods of the action, procedures included, in this single
			// execute call.
			statuses = (Statuses)connector.execute(connection, bo);
		} finally {
			// Released in finally so that actions expected to throw still give their connection
			// back before the next run.
			connector.release(connection);
		}
		return bo;
	}

	@Test
	public void selectsIntoTheRequestVariablesChildObjectsAndAList() throws Exception {
		assertSame(entryClass, ConnectorFactory.getConnector().getClass());
		Connection opened = ConnectionFactory.createConnection();
		// A connection from ConnectionFactory carries a connector of the same flavour.
		assertSame(entryClass, ((JDBCConnection)opened).getConnector().getClass());
		opened.release();
		BusinessObject bo = run("find", 1, null);
		Customer customer = (Customer)bo.getReqObject();
		assertEquals("Ann", customer.getName());
		// Count was declared list='true', so its value is a list holding the one row's count: 2
		// for the first customer's two accounts.
		assertEquals(Arrays.asList(2), bo.getVariableValue("Count"));
		// the procedure ran Account.byOwner with Owner=Id and added its rows through addAccounts
		Account[] accounts = customer.getAccounts();
		assertEquals(2, accounts.length);
		assertEquals("A-1", accounts[0].getNo());
		assertEquals(20.5, accounts[1].getAmount(), 0);
		assertEquals(1, accounts[1].getOwner());
		assertEquals(0, statuses.getStatuses().size());

		// For an objects result the request object is replaced by a list of new Customers, one per
		// row in ID order.
		List all = (List)run("all", 0, null).getReqObject();
		assertEquals(2, all.size());
		assertEquals("Bob", ((Customer)all.get(1)).getName());
		assertEquals(2, ((Customer)all.get(1)).getId());
		// No row for ID 9 leaves the request object null rather than failing.
		assertNull(run("find", 9, null).getReqObject());
	}

	@Test
	public void readsBlobColumnsAsBytesAndAsText() throws Exception {
		Customer note = (Customer)run("note", 1, null).getReqObject();
		// Photo is declared blob and keeps the raw bytes, including the zero and high bytes; Memo
		// is declared string over a BLOB column and comes back as text.
		assertArrayEquals(new byte[] {0, (byte)0x80, (byte)0xff, '\n', 'A'}, note.getPhoto());
		assertEquals("line 1\nline 2", note.getMemo());
	}

	@Test
	public void proceduresRunForEachCustomerOfAList() throws Exception {
		// everyone: the customers, then two procedures for each; largest holds a procedure of its own
		List all = (List)run("everyone", 0, null).getReqObject();
		assertEquals(2, all.size());
		Customer ann = (Customer)all.get(0);
		Customer bob = (Customer)all.get(1);
		assertEquals(2, ann.getAccounts().length);
		assertEquals("B-1", bob.getAccounts()[0].getNo());
		// The largest account is A-2 at 20.5 for owner 1 and the single account B-1 for owner 2;
		// each Holder comes from the nested named call.
		assertEquals("A-2", ann.getLargest().getNo());
		assertEquals("Ann", ann.getLargest().getHolder().getName());
		assertEquals("B-1", bob.getLargest().getNo());
		assertEquals("Bob", bob.getLargest().getHolder().getName());
	}

	@Test
	public void updatesCommitTogetherAndAFailureRollsBackWithTheVendorException() throws Exception {
		run("rename", 2, "Eve");
		// One status per statement of the action.
		assertEquals("[0 record(s) updated successfully., 0 record(s) updated successfully.]", statuses.toString());
		assertEquals("Eve", ((Customer)run("find", 2, null).getReqObject()).getName());

		// the second statement breaks RENAMED's key: the first one's update is rolled back
		try {
			// The UPDATE succeeds but the INSERT repeats key 2, already in RENAMED from the first
			// rename; 23505 is the standard SQLState for a unique constraint violation.
			run("rename", 2, "Zoe");
			fail();
		} catch (JDBCException e) {
			assertSame(vendorException, e.getClass());
			assertEquals("23505", e.getSQLException().getSQLState());
		}
		assertEquals("Eve", ((Customer)run("find", 2, null).getReqObject()).getName());

		// 107 comes as a BOException whatever the flavour, while 101 comes as the flavour's own
		// exception.
		assertCode(107, "nickname", BOException.class);
		assertCode(101, "anyone", vendorException);
	}

	/**
	 * The timeout makes a hang fail the test instead of stalling the whole run.
	 */
	@Test(timeout = 30000)
	public void rowsOfAValueClassThatIsNotSerializableFailAtOnce() throws Exception {
		BusinessObject bo = BusinessObjectHome.createBusinessObject("all", "Visitor");
		bo.setReqObject(new Visitor());
		IConnector connector = ConnectorFactory.getConnector();
		Connection connection = connector.connect(bo);
		try {
			connector.execute(connection, bo);
			fail();
		} catch (BOException e) {
			// 104 is the code expected for a row class that is not Serializable.
			assertEquals(104, e.getErrorCode());
		} finally {
			connector.release(connection);
		}
	}

	private void assertCode(int code, String action, Class exception) throws Exception {
		// The row with id 1 exists, so each failure comes from the action's mapping or row count,
		// not from missing data.
		try {
			run(action, 1, null);
			fail(action);
		} catch (DataException e) {
			// assertSame checks the exact class, so a subclass or a parent of the expected
			// exception fails.
			assertSame(exception, e.getClass());
			assertEquals(code, e.getErrorCode());
		}
	}
}
