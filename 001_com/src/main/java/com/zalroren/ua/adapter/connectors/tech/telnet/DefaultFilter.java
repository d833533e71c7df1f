/*
 * Strips ANSI terminal escape sequences for color and text attributes from text, using a regular
 * expression that can be replaced.
 */
package com.zalroren.ua.adapter.connectors.tech.telnet;

public class DefaultFilter implements Filter {

	private String pattern = "\033\\[[0-9]*;?[0-9]*m";

	public String getFilter() {
		return pattern;
	}

	public void setFilter(String pattern) {
		this.pattern = pattern;
	}

	public String filter(String str){
		return str.replaceAll(this.pattern, "");
	}
}
