package com.zalroren.ua.adapter.common;

/**
 * Constants shared by the business object functions.
 */
public interface BOConstants {
}
