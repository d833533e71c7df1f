package com.zalroren.ua.adapter.connectors.app.jdbc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Describes how a procedure's target request is built. The column names the parent value to copy,
 * and each init item is a SetColumn assignment.
 */
public class Prepare
	implements Serializable {


	private static final long serialVersionUID = 8220331372250624600L;

	private String column;

	private ArrayList initItems;


	/**
	 * Constructor for Prepare
	 * @param column a column
	 */
	public Prepare(String column) {
		this.column = column;

		this.initItems = new ArrayList(2);
	}

	/**
	 * Get a column
	 * @return a column
	 */
	public String getColumn() {
		return column;
	}

	/**
	 * Get the number of initial items
	 * @return the number of initial items
	 */
	public int getInitItemsCount() {
		return initItems.size();
	}

	/**
	 * Add an initial item
	 * @param item an initial item
	 */
	public void addInitItems(SetColumn item) {
		initItems.add(item);
	}

	/**
	 * Get the initial items
	 * @return the initial items
	 */
	public ArrayList getInitItems() {
		// Returns the live list, so items added through it change getInitItemsCount.
		return initItems;
	}
}
