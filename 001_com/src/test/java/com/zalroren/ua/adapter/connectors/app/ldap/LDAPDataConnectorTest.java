/*
 * Drives the LDAP connector the way a host does, against an in-memory directory that is started
 * once for the class and reached over JNDI on a loopback port. The class-level setup starts the
 * server, adds the base entries, writes and loads an ini for the connector, and writes one
 * definition file holding every action. run creates the business object, executes each method in
 * turn and applies any field values returned. The tests check results both through the connector
 * and directly on the server. The directory is shared by all tests, so each test works with its
 * own uids and surnames.
 */
package com.zalroren.ua.adapter.connectors.app.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.connectors.app.Connection;
import com.zalroren.ua.adapter.connectors.app.ConnectorFactory;
import com.zalroren.ua.adapter.connectors.app.IConnector;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.BusinessObjectHome;
import com.zalroren.ua.adapter.framework.base.FieldValueMap;
import com.zalroren.ua.adapter.framework.base.ResultInstance;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The LDAP connector as the host runs it (ConnectorFactory, BusinessObjectHome, one execute per
 * method, each FieldValueMap handed back) against an in-memory directory reached through JNDI.
 */
public class LDAPDataConnectorTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Lives for the whole class, so entries added by one test stay for the next.
	 */
	private static InMemoryDirectoryServer server;

	public static class Person implements Serializable {
		private String uid, cn, sn;
		/**
		 * Multi-valued attributes map to arrays and binary lists to byte[][]; Matches receives the
		 * value objects of a SelectList.
		 */
		private String[] objectClass, mail;
		private int age;
		private int[] rooms;
		private byte[] photo, note;
		private int[] floors;
		private org.exolab.castor.types.Date born;
		private byte[][] audio, chimes;
		private Person[] matches;
		public String getUid() { return uid; }
		public void setUid(String v) { uid = v; }
		public String getCn() { return cn; }
		public void setCn(String v) { cn = v; }
		public String getSn() { return sn; }
		public void setSn(String v) { sn = v; }
		public String[] getObjectClass() { return objectClass; }
		public void setObjectClass(String[] v) { objectClass = v; }
		public String[] getMail() { return mail; }
		public void setMail(String[] v) { mail = v; }
		public int getAge() { return age; }
		public void setAge(int v) { age = v; }
		public int[] getRooms() { return rooms; }
		public void setRooms(int[] v) { rooms = v; }
		public byte[] getPhoto() { return photo; }
		public void setPhoto(byte[] v) { photo = v; }
		public byte[] getNote() { return note; }
		public void setNote(byte[] v) { note = v; }
		public int[] getFloors() { return floors; }
		public void setFloors(int[] v) { floors = v; }
		public org.exolab.castor.types.Date getBorn() { return born; }
		public void setBorn(org.exolab.castor.types.Date v) { born = v; }
		public byte[][] getAudio() { return audio; }
		public void setAudio(byte[][] v) { audio = v; }
		public byte[][] getChimes() { return chimes; }
		public void setChimes(byte[][] v) { chimes = v; }
		public Person[] getMatches() { return matches; }
		public void setMatches(Person[] v) { matches = v; }
	}

	/** The transform target: a Person from the first raw entry a SelectList put in the variable. */
	public static Person firstOf(List entries) throws Exception {
		Person person = new Person();
		// Each element of the list is the raw attribute enumeration of one search result; only uid
		// is copied and every other attribute is skipped.
		NamingEnumeration attributes = (NamingEnumeration)entries.get(0);
		while (attributes.hasMore()) {
			Attribute attribute = (Attribute)attributes.next();
			if (attribute.getID().equals("uid")) {
				person.setUid((String)attribute.get());
			}
		}
		return person;
	}

	/**
	 * The definition is found by the class's full name, and the file below is written under that
	 * name plus .xml.
	 */
	private static final String BO = Person.class.getName();

	/**
	 * ${Uid} is filled from the request object's Uid, so selects, deletes and updates need only
	 * that field set.
	 */
	private static final String DN = "<Dn>uid=${Uid},ou=people,dc=example,dc=org</Dn>";

	/**
	 * Searches the entries directly under the people unit, matching the request's Sn.
	 */
	private static final String SEARCH = "<Search-Base>ou=people,dc=example,dc=org</Search-Base>"
		+ "<Search-Scope>ONELEVEL</Search-Scope><Search-Objectclass>inetOrgPerson</Search-Objectclass>"
		+ "<Filter>(sn=${Sn})</Filter>";

	/**
	 * Maps definition columns to attribute names; Age goes to employeeNumber and Rooms to
	 * roomNumber, so both numbers are stored as directory values and converted back on select.
	 */
	private static final String ATTRIBUTES = attribute("Uid", "uid") + attribute("Cn", "cn")
		+ attribute("Sn", "sn") + attribute("ObjectClass", "objectClass") + attribute("Age", "employeeNumber")
		+ attribute("Rooms", "roomNumber") + attribute("Mail", "mail") + attribute("Photo", "jpegPhoto")
		+ attribute("Audio", "audio");

	private static String attribute(String column, String name) {
		return "<Attribute column='" + column + "'>" + name + "</Attribute>";
	}

	/**
	 * Builds one Update method with a single attribute and the given modification type; the update
	 * action chains three of them.
	 */
	private static String update(String type, String column, String name) {
		return "<Method operation='Update'>" + DN + "<Update-Type>" + type + "</Update-Type>"
			+ attribute(column, name) + "</Method>";
	}

	@BeforeClass
	public static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		// Port 0 lets the system choose a free port, which getListenPort reads back into the ini's
		// URL.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
			InetAddress.getByName("127.0.0.1"), 0, null));
		server = new InMemoryDirectoryServer(config);
		server.startListening();
		// The base and people entries must exist before any person can be added under them.
		server.add("dn: dc=example,dc=org", "objectClass: domain", "dc: example");
		server.add("dn: ou=people,dc=example,dc=org", "objectClass: organizationalUnit", "ou: people");

		write(new File(folder.getRoot(), "ldap.ini"), "[Adapter Environment]\nDataSourceName=Directory\n"
			+ "Repository=" + folder.getRoot() + "\n[Directory]\n"
			+ "Adapter.EntryClass=com.zalroren.ua.adapter.connectors.app.ldap.LDAPDataConnector\n"
			+ "Adapter.Definition=com.zalroren.ua.adapter.connectors.app.ldap.LDAPBusinessObjectDefinition\n"
			+ "Adapter.URL=ldap://127.0.0.1:" + server.getListenPort() + "\n"
			+ "Adapter.MANAGER_DN=cn=Directory Manager\nAdapter.AUTH_TYPE=simple\n"
			+ "Adapter.CONTEXT_FACTORY=com.sun.jndi.ldap.LdapCtxFactory\n"
			+ "Adapter.MANAGER_PASSWORD=f0895ea155af9258\n");
		ResSystem.initializeFrom(new File(folder.getRoot(), "ldap.ini").getPath());

		// Floors has element type Integer but class '[I', the JVM name for int[], so its values
		// end up in an int array. Born expects a date. The firstOf action sends its search into
		// the Entries variable and then names the static firstOf method as a transform.
		write(new File(folder.getRoot(), BO + ".xml"), "<BusinessObject class='" + BO + "'>"
			+ "<Field name='Uid'/><Field name='Cn'/><Field name='Sn'/><Field name='ObjectClass' list='true'/>"
			+ "<Field name='Age' type='int'/><Field name='Rooms' type='int' list='true'/>"
			+ "<Field name='Mail' list='true'/><Field name='Photo' type='bytes'/>"
			+ "<Field name='Audio' type='bytes' list='true'/><Field name='Matches' type='" + BO + "' list='true'/>"
			+ "<Field name='Note' type='bytes'/><Field name='Floors' type='java.lang.Integer' list='true' class='[I'/>"
			+ "<Field name='Born' type='org.exolab.castor.types.Date'/><Field name='Chimes' type='blob' list='true'/>"
			+ "<Action name='insert'><Method operation='Insert'>" + DN + ATTRIBUTES + "</Method></Action>"
			+ "<Action name='select'><Method operation='Select'>" + DN + ATTRIBUTES + "</Method></Action>"
			+ "<Action name='delete'><Method operation='Delete'>" + DN + "</Method></Action>"
			+ "<Action name='update'>" + update("add", "Rooms", "roomNumber") + update("remove", "Mail", "mail")
			+ update("replace", "Cn", "cn") + "</Action>"
			+ "<Action name='find'><Method operation='SelectList'>" + SEARCH + ATTRIBUTES
			+ "<Result>Matches</Result></Method></Action>"
			+ "<Action name='firstOf'><Variable name='Entries' class='java.util.ArrayList'/>"
			+ "<Method operation='SelectList'>" + SEARCH + "<Result variable='Entries'/></Method>"
			+ "<Method type='transform' execute='" + LDAPDataConnectorTest.class.getName() + ".firstOf'/>"
			+ "</Action>"
			+ "<Action name='texts'><Method operation='SelectList'>" + SEARCH + attribute("Note", "description")
			+ attribute("Floors", "roomNumber") + "<Result>Matches</Result></Method></Action>"
			+ "<Action name='born'><Method operation='Select'>" + DN + attribute("Born", "description")
			+ "</Method></Action>"
			+ "<Action name='chimes'><Method operation='Insert'>" + DN + attribute("Uid", "uid") + attribute("Cn", "cn")
			+ attribute("Sn", "sn") + attribute("ObjectClass", "objectClass") + attribute("Chimes", "audio")
			+ "</Method></Action></BusinessObject>");
	}

	@AfterClass
	public static void stopDirectory() {
		// shutDown(true) also closes connections still open to the server.
		server.shutDown(true);
	}

	private static void write(File file, String text) throws Exception {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	/** The host's part: one execute per method, each FieldValueMap handed back to the BO. */
	private static BusinessObject run(String action, Person request) throws Exception {
		IConnector connector = ConnectorFactory.getConnector();
		BusinessObject bo = BusinessObjectHome.createBusinessObject(action, BO);
		bo.setReqObject(request);
		Connection connection = connector.connect(bo);
		try {
			// Unlike the JDBC connector, execute runs one method at a time, so the loop advances
			// with moveToNextMethod until none is left.
			while (bo.hasNextMethod()) {
				ResultInstance result = connector.execute(connection, bo);
				assertTrue(result.isSuccess());
				// A Select hands back its values as a FieldValueMap, which applyFieldValues writes
				// into the business object; other result kinds are only checked for success.
				if (result instanceof FieldValueMap) {
					bo.applyFieldValues((FieldValueMap)result);
				}
				bo.moveToNextMethod();
			}
		} finally {
			// Released in finally, so a method that throws still gives the connection back.
			connector.release(connection);
		}
		return bo;
	}

	/**
	 * A full entry: four object classes, two rooms, two mail values, two audio values and a
	 * five-byte photo.
	 */
	private static Person person(String uid, String sn) {
		Person person = new Person();
		person.setUid(uid);
		person.setCn(uid + " " + sn);
		person.setSn(sn);
		person.setObjectClass(new String[] {"top", "person", "organizationalPerson", "inetOrgPerson"});
		person.setAge(42);
		person.setRooms(new int[] {101, 102});
		person.setMail(new String[] {uid + "@example.org", uid + ".alt@example.org"});
		person.setPhoto(new byte[] {(byte)0xFF, (byte)0xD8, 0, 1, 2});
		person.setAudio(new byte[][] {{1, 2, 3}, {4, 5}});
		return person;
	}

	private static Person select(String uid) throws Exception {
		// Only Uid is set, since the DN needs nothing else.
		Person key = new Person();
		key.setUid(uid);
		return (Person)run("select", key).getReqObject();
	}

	/**
	 * In these tests the error code tells the failures apart: 100 for an existing entry, 101 for a
	 * missing one and 108 for text that is not a date.
	 */
	private static void assertCode(int code, String action, Person request) throws Exception {
		try {
			run(action, request);
			fail(action);
		} catch (LDAPException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void insertSelectAndDeleteAnEntry() throws Exception {
		run("insert", person("ann", "Smith"));
		assertTrue(server.entryExists("uid=ann,ou=people,dc=example,dc=org"));

		Person read = select("ann");
		assertEquals("ann Smith", read.getCn());
		// Age survives the round trip through employeeNumber as the integer 42.
		assertEquals(42, read.getAge());
		// Attribute values have no fixed order in LDAP, so multi-valued numbers are sorted before
		// comparing.
		assertArrayEquals(new int[] {101, 102}, sorted(read.getRooms()));
		assertEquals(2, read.getMail().length);
		assertTrue(Arrays.asList(read.getObjectClass()).contains("inetOrgPerson"));
		assertArrayEquals(new byte[] {(byte)0xFF, (byte)0xD8, 0, 1, 2}, read.getPhoto());
		assertEquals(2, read.getAudio().length);

		// Delete uses only the DN, so any person with uid ann serves.
		run("delete", person("ann", "Smith"));
		assertFalse(server.entryExists("uid=ann,ou=people,dc=example,dc=org"));
	}

	private static int[] sorted(int[] values) {
		Arrays.sort(values);
		return values;
	}

	@Test
	public void insertingAnExistingEntryGives100AndDeletingAMissingOneGives101() throws Exception {
		run("insert", person("bob", "Twice"));
		// The second insert of the same DN fails with 100; the first leaves bob in the shared
		// directory.
		assertCode(100, "insert", person("bob", "Twice"));
		// No entry exists under uid nobody, so the delete gives 101.
		assertCode(101, "delete", person("nobody", "Twice"));
	}

	@Test
	public void updateAddsRemovesAndReplacesValues() throws Exception {
		run("insert", person("cid", "Jones"));
		Person change = person("cid", "Jones");
		change.setRooms(new int[] {103});
		change.setMail(new String[] {"cid.alt@example.org"});
		change.setCn("Cid Jones");
		// Three methods in order: add room 103 to the two existing rooms, remove the alt mail
		// value, and replace cn.
		run("update", change);

		Person read = select("cid");
		// Rooms grew from 101 and 102 to three values, and mail keeps only the value that was not
		// removed.
		assertArrayEquals(new int[] {101, 102, 103}, sorted(read.getRooms()));
		assertArrayEquals(new String[] {"cid@example.org"}, read.getMail());
		assertEquals("Cid Jones", read.getCn());
	}

	@Test
	public void selectListGivesValueObjectsOrTheRawListForATransform() throws Exception {
		run("insert", person("dan", "Brown"));
		run("insert", person("eve", "Brown"));
		run("insert", person("fay", "Green"));
		Person brown = new Person();
		brown.setSn("Brown");

		// Two of the three inserted entries match the filter; each becomes a Person in Matches
		// with its own attributes filled.
		Person[] matches = ((Person)run("find", brown).getReqObject()).getMatches();
		assertEquals(2, matches.length);
		assertEquals("Brown", matches[0].getSn());
		assertEquals(42, matches[0].getAge());
		assertArrayEquals(new int[] {101, 102}, sorted(matches[1].getRooms()));
		assertArrayEquals(new byte[] {(byte)0xFF, (byte)0xD8, 0, 1, 2}, matches[1].getPhoto());

		BusinessObject bo = run("firstOf", brown);
		// Entries holds the raw list for the same two entries, and firstOf's Person then takes the
		// place of the request object.
		assertEquals(2, ((List)bo.getVariableValue("Entries")).size());
		String uid = ((Person)bo.getReqObject()).getUid();
		// The search order is not fixed, so either match may come first.
		assertTrue(uid, uid.equals("dan") || uid.equals("eve"));
	}

	@Test
	public void textIntoBytesIntegersIntoAnIntArrayAndTextThatIsNoDateGives108() throws Exception {
		// Added straight through the server rather than the connector, so description holds plain
		// text and roomNumber a single value.
		server.add("dn: uid=gus,ou=people,dc=example,dc=org", "objectClass: inetOrgPerson", "uid: gus", "cn: gus",
			"sn: Gray", "description: someday", "roomNumber: 7");
		Person gray = new Person();
		gray.setSn("Gray");
		Person gus = ((Person)run("texts", gray).getReqObject()).getMatches()[0];
		// Text read into a bytes field arrives as its bytes, and the Integer list with class '[I'
		// arrives as an int array.
		assertArrayEquals("someday".getBytes(), gus.getNote());
		assertArrayEquals(new int[] {7}, gus.getFloors());

		Person key = new Person();
		key.setUid("gus");
		// 'someday' in description cannot be read as a date for Born, giving 108.
		assertCode(108, "born", key);
	}

	@Test
	public void aBlobListIsStoredAsItsBytes() throws Exception {
		Person hal = person("hal", "Bell");
		// Chimes is a blob list; each element is written as one binary value of audio.
		hal.setChimes(new byte[][] {{9, 8}});
		run("chimes", hal);
		// Read directly from the server to see the stored values rather than what the connector
		// maps back.
		assertArrayEquals(new byte[][] {{9, 8}},
			server.getEntry("uid=hal,ou=people,dc=example,dc=org").getAttribute("audio").getValueByteArrays());
	}
}
