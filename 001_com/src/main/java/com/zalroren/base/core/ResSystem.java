package com.zalroren.base.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Entry point to the adapter's configuration, log and events.
 * The configuration is loaded on first use from the INI file named by the system property
 * "adapter.config", or from "uadapter.ini" in the working directory.
 */
public class ResSystem {

	public static final String CONFIG_PROPERTY = "adapter.config";

	public static final String DEFAULT_CONFIG_FILE = "uadapter.ini";

	private static Config config;

	private static final Log log = new Log();

	private static final Events events = new Events();

	public static synchronized Config getConfig() {
		if (config == null) {
			String path = System.getProperty(CONFIG_PROPERTY, DEFAULT_CONFIG_FILE);
			try {
				initializeFrom(path);
			} catch (FileNotFoundException e) {
				getLog().note("No configuration file " + path);
				config = new Config();
			}
		}
		return config;
	}

	/**
	 * Loads the configuration from the given INI file. When the file is missing, the
	 * configuration already loaded stays in place.
	 */
	public static synchronized void initializeFrom(String iniPath) throws FileNotFoundException {
		File file = new File(iniPath);
		if (!file.isFile()) {
			throw new FileNotFoundException(iniPath);
		}
		try {
			config = Config.load(file);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new FileNotFoundException(iniPath + ": " + e.getMessage());
		}
	}

	public static Log getLog() {
		return log;
	}

	public static Events getEvents() {
		return events;
	}

	public static void sleepForMilliseconds(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
