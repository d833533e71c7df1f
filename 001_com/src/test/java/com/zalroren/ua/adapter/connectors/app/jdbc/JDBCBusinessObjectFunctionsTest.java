/*
 * Checks that setFieldValueToList hands one value to every list field named in a '|'-separated
 * key, using a definition loaded from an XML file in the repository folder that the ini names.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import static org.junit.Assert.assertEquals;

import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.framework.base.BusinessObjectHome;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JDBCBusinessObjectFunctionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static class Contact {
		private List<String> phones = new ArrayList<String>();
		private List<String> faxes = new ArrayList<String>();
		/**
		 * The list fields have no setters; values reach them only through these add methods.
		 */
		public void addPhones(String phone) { phones.add(phone); }
		public void addFaxes(String fax) { faxes.add(fax); }
	}

	@Test
	public void eachListKeyIsAddedTrimmed() throws Exception {
		File ini = folder.newFile();
		write(ini, "[Adapter Environment]\nDataSourceName=DS\nRepository=" + folder.getRoot() + "\n"
			+ "[DS]\nAdapter.Definition=" + JDBCBusinessObjectDefinition.class.getName() + "\n");
		write(new File(folder.getRoot(), "Contact.xml"), "<BusinessObject class='" + Contact.class.getName() + "'>"
			+ "<Field name='Phones' type='string' list='true'/><Field name='Faxes' type='string' list='true'/>"
			+ "</BusinessObject>");
		// Loads the ini that names the Repository folder holding Contact.xml and the definition
		// class the lookup below is cast to.
		ResSystem.initializeFrom(ini.getPath());
		Contact contact = new Contact();
		// The key has spaces around both names; each list receiving "555" shows the names are
		// trimmed after the split.
		JDBCBusinessObjectFunctions.setFieldValueToList(
			(JDBCBusinessObjectDefinition)BusinessObjectHome.getBODefinition("Contact"), " Phones | Faxes", contact, "555");
		assertEquals(Arrays.asList("555"), contact.phones);
		assertEquals(Arrays.asList("555"), contact.faxes);
	}

	private static void write(File file, String text) throws Exception {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}
}
