/*
 * Checks the configuration reader, password decryption and string helpers that the adapters build
 * on. Each ini text is written to a temporary file and loaded through ResSystem.initializeFrom,
 * after which ResSystem.getConfig answers section and key lookups.
 */
package com.zalroren.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalroren.base.core.Config;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.DESEncryption;
import com.zalroren.base.util.StringFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoreRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the text to a new file in the per-test temporary folder and returns its path for
	 * initializeFrom.
	 */
	private String ini(String text) throws Exception {
		File file = folder.newFile();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file.getPath();
	}

	@Test
	public void iniSectionsKeysAndDefaults() throws Exception {
		// Covers both comment markers, spaces around '=' and values that themselves contain '=';
		// only the text before the first '=' is the key.
		ResSystem.initializeFrom(ini("; comment\n[Adapter Environment]\nDataSourceName = My DS\n"
			+ "PasswdKey=1111111111111111\n[My DS]\n# comment\nAdapter.URL=jdbc:h2:mem:x;MODE=DB2\n"
			+ "Port=12x\nPool=Yes\nPrompt=bG9naW46IA==\n"));
		Config config = ResSystem.getConfig();
		String ds = config.getProperty("Adapter Environment", "DataSourceName");
		assertEquals("My DS", ds);
		assertEquals("jdbc:h2:mem:x;MODE=DB2", config.getProperty(ds, "Adapter.URL"));
		assertEquals("bG9naW46IA==", config.getProperty(ds, "Prompt"));
		assertNull(config.getProperty(ds, "Missing"));
		assertNull(config.getProperty("No Section", "Adapter.URL"));
		assertEquals("d", config.getProperty(ds, "Missing", "d"));
		// '12x' does not parse as an integer, so the default 7 comes back rather than an
		// exception.
		assertEquals(7, config.getIntegerProperty(ds, "Port", 7));
		assertEquals(3, config.getIntegerProperty(ds, "Missing", 3));
		assertTrue(config.getBooleanProperty(ds, "Pool", false));
		// A value that is not a boolean word gives false even with a default of true; the default
		// applies only when the key is absent.
		assertFalse(config.getBooleanProperty(ds, "Adapter.URL", true));
		assertTrue(config.getBooleanProperty(ds, "Missing", true));
		// Four keys, because the '#' line inside the section is not counted.
		assertEquals(4, config.getSection(ds).size());

		try {
			// A missing file throws and leaves the earlier configuration loaded, as the catch
			// block checks.
			ResSystem.initializeFrom(new File(folder.getRoot(), "missing.ini").getPath());
			fail();
		} catch (FileNotFoundException expected) {
			assertEquals("My DS", ResSystem.getConfig().getProperty("Adapter Environment", "DataSourceName"));
		}
	}

	@Test
	public void desPasswordsDecryptWithTheHexKey() {
		assertEquals("secret", DESEncryption.unencrypt16("f0895ea155af9258", "1111111111111111"));
		assertNull(DESEncryption.unencrypt16(null, "1111111111111111"));
	}

	@Test
	public void stringRules() {
		// The count is how many pad characters to add, not the final width: three spaces plus "42"
		// gives five characters.
		assertEquals("   42", StringFunctions.padLeft("42", ' ', 3));
		assertArrayEquals(new String[] {"BO", "N"}, StringFunctions.asArrayOfStrings("BO,N", ",", false));
		// The delimiter is taken literally, the trailing empty token is dropped and the leading
		// space of " b" is kept.
		assertArrayEquals(new String[] {"a", " b"}, StringFunctions.asArrayOfStrings("a| b|", "|", false));
		assertEquals("abc", StringFunctions.removeAll("a\0b\0c", '\0'));
		assertEquals("x ", StringFunctions.trimLeading("  x ", ' '));
		assertTrue(StringFunctions.isNumericCharacters("0123"));
		assertFalse(StringFunctions.isNumericCharacters("-1"));
		assertEquals("00FF", StringFunctions.toHexadecimalString(new byte[] {0, -1}));
	}
}
