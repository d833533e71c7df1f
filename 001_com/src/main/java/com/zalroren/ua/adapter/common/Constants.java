package com.zalroren.ua.adapter.common;

/**
 * Constants shared by the data connectors.
 */
public interface Constants {
}
