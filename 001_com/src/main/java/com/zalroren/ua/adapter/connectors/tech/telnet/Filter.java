package com.zalroren.ua.adapter.connectors.tech.telnet;

/**
 * Filter interface for text read from the telnet server.
 */
public interface Filter {
    String filter(String str);
}
