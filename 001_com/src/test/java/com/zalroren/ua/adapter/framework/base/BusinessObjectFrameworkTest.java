/*
 * Checks how BusinessObjectHome loads business object definitions from XML files in a temp
 * repository, and what a BusinessObject built from them exposes. That covers its action and
 * fields, the cursor over its connector methods, field values, transforms and template
 * substitution. Before each test, useDefinitionClass writes an ini naming the repository and the
 * definition class for data source DS, and setUp then writes Customer.xml. The folder is a
 * per-test rule, so each test starts with a fresh repository and may switch the definition class
 * or add files before calling createBusinessObject. Bad definitions show up as BOException codes,
 * and unresolvable template names as TemplateException.
 */
package com.zalroren.ua.adapter.framework.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCEndCall;
import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCMethod;
import com.zalroren.ua.adapter.connectors.app.jdbc.JDBCResult;
import com.zalroren.ua.adapter.connectors.app.jdbc.Procedure;
import com.zalroren.ua.adapter.connectors.app.web.WebMethod;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.exceptions.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BusinessObjectFrameworkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Its Id, Name and Phones properties match the Field names in FIELDS; the list='true' Phones
	 * field maps to the array property.
	 */
	public static class Customer implements Serializable {
		private int id;
		private String name;
		private String[] phones;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String[] getPhones() { return phones; }
		public void setPhones(String[] phones) { this.phones = phones; }
	}

	/**
	 * Called by class and method name through callTransform, with one List per declared variable.
	 * Given B ["b"] and A ["a"] it returns "[b]+[a]", which shows both the argument order and that
	 * a String[] value arrives as a List.
	 */
	public static String join(List first, List second) {
		return first + "+" + second;
	}

	/**
	 * Only the opening of a definition: each file appends its own Actions and the closing
	 * BusinessObject tag.
	 */
	private static final String FIELDS = "<BusinessObject class='" + Customer.class.getName() + "'>"
		+ "<Field name='Id' type='int'/><Field name='Name' type='string'/>"
		+ "<Field name='Phones' type='string' list='true'/>";

	@Before
	public void setUp() throws Exception {
		// The JDBC definition class parses the datasource and procedure methods of Customer.xml; a
		// test that needs web methods switches the class afterwards.
		useDefinitionClass("com.zalroren.ua.adapter.connectors.app.jdbc.JDBCBusinessObjectDefinition");
		// Both the 'DataSource' and 'datasource' spellings are accepted, since the parsing test
		// finds both methods. join declares B before A, which fixes the order of the transform's
		// arguments.
		write("Customer.xml", FIELDS
			+ "<Action name='find' result='objects'><Variable name='Ids' type='int' list='true'/>"
			+ "<Method type='DataSource' parameters='Id'><Method-Body>SELECT NAME FROM C WHERE ID=?</Method-Body>"
			+ "<Result type='object'>Name</Result></Method>"
			+ "<Method type='datasource'><Method-Body>UPDATE C SET N=1</Method-Body><Result type='status'/></Method>"
			+ "<Method type='procedure' name='find'/>"
			+ "<Method type='procedure' name='list' verb='Account'><Prepare column='Id'>"
			+ "<SetColumn name='Owner' value='Id'/></Prepare><Result column='Accounts'/></Method>"
			+ "</Action><Action name='join'><Variable name='B' type='string' list='true'/>"
			+ "<Variable name='A' type='string' list='true'/></Action></BusinessObject>");
	}

	private void useDefinitionClass(String definitionClass) throws IOException {
		File ini = folder.newFile();
		// Repository is the folder root where write puts the definitions, so switching the
		// definition class keeps the files already written.
		write(ini, "[Adapter Environment]\nDataSourceName=DS\nRepository=" + folder.getRoot() + "\n"
			+ "[DS]\nAdapter.Definition=" + definitionClass + "\n");
		ResSystem.initializeFrom(ini.getPath());
	}

	private void write(String name, String text) throws IOException {
		write(new File(folder.getRoot(), name), text);
	}

	private static void write(File file, String text) throws IOException {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	@Test
	public void definitionIsParsedIntoActionsFieldsAndConnectorMethods() throws Exception {
		// The name is the file stem: "Customer" loads Customer.xml from the repository.
		BusinessObject bo = BusinessObjectHome.createBusinessObject("find", "Customer");
		// assertSame shows that the home hands out one shared definition object instead of
		// reparsing the file.
		assertSame(bo.getXmlschema(), BusinessObjectHome.getBODefinition("Customer"));
		assertEquals(Customer.class.getName(), bo.getXmlschema().getClassName());
		assertEquals("objects", bo.getAction().getResultType());
		assertTrue(bo.getAction().isSupportedVariable("Ids"));
		// An int field resolves to int.class; a list string field resolves to String[] with
		// element type String.
		assertEquals(int.class, bo.getField("Id").getFieldClass());
		assertEquals(String[].class, bo.getField("Phones").getFieldClass());
		assertEquals(String.class, bo.getField("Phones").getFieldTypeClass());

		// the procedure without a verb is left out; the cursor walks the other three
		assertEquals(3, bo.getAllMethods().length);
		// The cursor starts on the first kept method, the SELECT with parameter Id.
		JDBCMethod select = (JDBCMethod)bo.getCurrentMethod();
		assertArrayEquals(new String[] {"Id"}, select.getParameters());
		JDBCResult result = (JDBCResult)select.getResult();
		assertTrue(result.isObjectResult());
		assertFalse(result.isList());
		assertArrayEquals(new String[] {"Name"}, result.getReturnedFields());
		bo.moveToNextMethod();
		assertTrue(((JDBCResult)bo.getCurrentMethod().getResult()).isStatusResult());
		bo.moveToNextMethod();
		Procedure procedure = (Procedure)bo.getCurrentMethod();
		assertEquals("list", procedure.getName());
		assertEquals("Account", procedure.getVerb());
		assertEquals("Owner", ((com.zalroren.ua.adapter.connectors.app.jdbc.SetColumn)procedure.getPreCall()
			.getInitItems().get(0)).getName());
		assertEquals("Accounts", ((JDBCEndCall)procedure.getResult()).getColumn());
		bo.moveToNextMethod();
		// Past the last method the cursor yields null. resetMethods returns to the same first
		// method instance, not a newly built one.
		assertFalse(bo.hasNextMethod());
		assertNull(bo.getCurrentMethod());
		bo.resetMethods();
		assertSame(select, bo.getCurrentMethod());
	}

	@Test
	public void badDefinitionsRaiseBOException() throws Exception {
		write("Broken.xml", FIELDS + "<Action name='a'><Method type='sql'/></Action></BusinessObject>");
		write("Untyped.xml", FIELDS + "<Action name='a'><Method type='datasource'><Result type='objects'/>"
			+ "</Method></Action></BusinessObject>");
		// Codes traced from the files: method type 'sql' gives 125, a datasource method with
		// result type 'objects' gives 110, an unknown action gives 101 and a missing definition
		// file gives 100.
		assertCode(125, "a", "Broken");
		assertCode(110, "a", "Untyped");
		assertCode(101, "nothing", "Customer");
		assertCode(100, "a", "Missing");
	}

	private static void assertCode(int code, String operation, String name) {
		try {
			BusinessObjectHome.createBusinessObject(operation, name);
			fail(name);
		} catch (BOException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void templaterFillsFieldsAndVariablesAndLeavesOtherTextAlone() throws Exception {
		BusinessObject bo = BusinessObjectHome.createBusinessObject("find", "Customer");
		Customer customer = new Customer();
		customer.setName("Ann");
		bo.setReqObject(customer);
		FieldValueMap values = new FieldValueMap();
		// Ids holds [7, 8]; the template below only ever shows the 7.
		values.setValue(bo.getVariable("Ids"), Arrays.asList(7, 8));
		bo.applyFieldValues(values);

		// ${Name} becomes "Ann". ${ Ids } is found despite the spaces and yields "7", the first
		// element of [7, 8].
		assertEquals("(&(cn=Ann)(uid=7)(objectclass=*))",
			SimpleVariableTemplater.translate("(&(cn=${Name})(uid=${ Ids })(objectclass=*))", bo));
		String untouched = "//div[@id='d']/a[$i]/text() {x} $ http://h/p?a=%20&b=c#f";
		// Text without a ${...} reference is returned unchanged, including a bare $, $i, {x} and
		// percent escapes.
		assertEquals(untouched, SimpleVariableTemplater.translate(untouched, bo));
		// Phones was never set, so the reference becomes empty text.
		assertEquals("p=", SimpleVariableTemplater.translate("p=${Phones}", bo));
		assertNull(SimpleVariableTemplater.translate(null, bo));
		try {
			// A name that is neither a field nor a variable throws, and the message names it.
			SimpleVariableTemplater.translate("${Nobody}", bo);
			fail();
		} catch (TemplateException e) {
			assertTrue(e.getMessage().contains("Nobody"));
		}
	}

	@Test
	public void fieldValueMapIsHandedBackToRequestAndVariables() throws Exception {
		BusinessObject bo = BusinessObjectHome.createBusinessObject("join", "Customer");
		FieldValueMap values = new FieldValueMap();
		values.setValue(bo.getField("Name"), "Ann");
		// Phones is given as a List and B as a String[], showing that both forms are accepted for
		// list fields and variables.
		values.setValue(bo.getField("Phones"), Arrays.asList("1", "2"));
		values.setValue(bo.getField("Id"), Integer.valueOf(5));
		values.setValue(bo.getVariable("A"), Arrays.asList("a"));
		values.setValue(bo.getVariable("B"), new String[] {"b"});
		bo.applyFieldValues(values);

		Customer customer = (Customer)bo.getReqObject();
		assertEquals("Ann", customer.getName());
		assertEquals(5, customer.getId());
		// The List given for Phones is stored on the bean as a String[], and the Integer 5 sets
		// the int id.
		assertArrayEquals(new String[] {"1", "2"}, customer.getPhones());
		assertEquals(Arrays.asList("a"), bo.getVariableValue("A"));

		// a transform gets the variables in declaration order (B, then A) and its result becomes the request
		bo.callTransform(getClass().getName() + ".join");
		assertEquals("[b]+[a]", bo.getReqObject());
	}

	@Test
	public void currentMethodIsConstructedFromTheRequest() throws Exception {
		useDefinitionClass("com.zalroren.ua.adapter.connectors.app.web.WebBusinessObjectDefinition");
		// The URL has spaces around it and a ${Id} reference; getUrl returns it trimmed and filled
		// from the request.
		write("Page.xml", FIELDS + "<Action name='get'><Method id='m'><Http method='get' charset='UTF-8'>"
			+ "<URL> http://127.0.0.1/p?id=${Id} </URL></Http></Method></Action></BusinessObject>");
		BusinessObject bo = BusinessObjectHome.createBusinessObject("get", "Page");
		Customer customer = new Customer();
		customer.setId(42);
		bo.setReqObject(customer);
		WebMethod method = (WebMethod)bo.getCurrentMethod();
		assertEquals("http://127.0.0.1/p?id=42", method.getUrl());
		// While the request is unchanged, the same method instance is returned.
		assertSame(method, bo.getCurrentMethod());
		customer.setId(43);
		// Setting the request again, even the same object after a change, rebuilds the method, so
		// the URL now shows 43.
		bo.setReqObject(customer);
		assertEquals("http://127.0.0.1/p?id=43", ((WebMethod)bo.getCurrentMethod()).getUrl());
	}
}
