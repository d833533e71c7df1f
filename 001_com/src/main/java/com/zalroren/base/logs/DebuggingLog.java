package com.zalroren.base.logs;

import com.zalroren.base.core.ResSystem;

/**
 * Debugging output. Detailed information is printed only when
 * [Adapter Environment] DetailedInfo is on; information is always printed.
 */
public class DebuggingLog {

	public static boolean willPrintDetailedInfo() {
		return ResSystem.getConfig().getBooleanProperty("Adapter Environment", "DetailedInfo", false);
	}

	public static void printDetailedInfo(String message) {
		if (willPrintDetailedInfo()) {
			ResSystem.getLog().note(message);
		}
	}

	public static void printInformation(String message) {
		ResSystem.getLog().note(message);
	}
}
