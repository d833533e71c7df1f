/*
 * Collects StatusMessage entries in the order they are added; duplicates and nulls are kept and
 * counted, and only the count is exposed.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The status messages of a response.
 */
public class StatusMessages implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<StatusMessage> statusMessages = new ArrayList<StatusMessage>();

	public void addStatusMessage(StatusMessage statusMessage) {
		statusMessages.add(statusMessage);
	}

	public int getStatusMessageCount() {
		return statusMessages.size();
	}
}
