package com.zalroren.ua.adapter.common;

/**
 * Constants shared by the adapter brokers.
 */
public interface AdapterConstants {
}
