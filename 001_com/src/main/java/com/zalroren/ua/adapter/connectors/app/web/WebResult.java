package com.zalroren.ua.adapter.connectors.app.web;

import com.zalroren.ua.adapter.framework.base.Result;

public class WebResult extends Result {
	/** scrapping items */
	private ScreenScrapingItem[] items;

	/**
	 * @return the items
	 */
	public ScreenScrapingItem[] getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(ScreenScrapingItem[] items) {
		this.items = items;
	}
	
	
}
