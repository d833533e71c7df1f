package com.zalroren.base.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The adapter configuration: an INI file of [Section] headers and key=value lines.
 * Lines starting with ';' or '#' are comments.
 */
public class Config {

	private final Map<String, Properties> sections = new HashMap<String, Properties>();

	static Config load(File file) throws IOException {
		Config config = new Config();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
		try {
			Properties section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					section = config.sections.get(name);
					if (section == null) {
						section = new Properties();
						config.sections.put(name, section);
					}
					continue;
				}
				int eq = line.indexOf('=');
				if (section != null && eq > 0) {
					section.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
		return config;
	}

	/**
	 * @return the value of the key in the section, or null when either is missing
	 */
	public String getProperty(String section, String key) {
		Properties properties = sections.get(section);
		return (properties == null) ? null : properties.getProperty(key);
	}

	public String getProperty(String section, String key, String defaultValue) {
		String value = getProperty(section, key);
		return (value == null) ? defaultValue : value;
	}

	public int getIntegerProperty(String section, String key, int defaultValue) {
		String value = getProperty(section, key);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			ResSystem.getLog().note("[" + section + "] " + key + " is not a number: " + value);
			return defaultValue;
		}
	}

	/**
	 * "true", "yes", "y" and "1" (in any case) are true; any other value is false.
	 */
	public boolean getBooleanProperty(String section, String key, boolean defaultValue) {
		String value = getProperty(section, key);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)
			|| "y".equalsIgnoreCase(value) || "1".equals(value);
	}

	/**
	 * @return a copy of the whole section, empty when it is missing
	 */
	public Properties getSection(String section) {
		Properties copy = new Properties();
		Properties properties = sections.get(section);
		if (properties != null) {
			copy.putAll(properties);
		}
		return copy;
	}
}
