package com.zalroren.base.core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The adapter log: notes and reported exceptions go to the standard error stream.
 */
public class Log {

	public void note(String message) {
		write("NOTE", message);
	}

	public void reportException(Throwable t, String message) {
		write("ERROR", message + ": " + t);
		t.printStackTrace();
	}

	private void write(String level, String message) {
		System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
			+ " " + level + " [" + Thread.currentThread().getName() + "] " + message);
	}
}
