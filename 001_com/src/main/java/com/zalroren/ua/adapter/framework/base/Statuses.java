package com.zalroren.ua.adapter.framework.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The statuses of the updates one execute ran, in order.
 */
public class Statuses extends ResultInstance {

	private static final long serialVersionUID = 1L;

	private final List<Status> statuses = new ArrayList<Status>();

	public void addStatus(Status status) {
		statuses.add(status);
	}

	public List<Status> getStatuses() {
		return statuses;
	}

	public String toString() {
		return statuses.toString();
	}
}
