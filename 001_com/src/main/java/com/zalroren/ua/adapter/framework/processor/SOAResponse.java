package com.zalroren.ua.adapter.framework.processor;

/**
 * The response a broker fills.
 */
public class SOAResponse {
}
