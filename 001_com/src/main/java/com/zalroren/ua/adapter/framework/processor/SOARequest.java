package com.zalroren.ua.adapter.framework.processor;

/**
 * A request handed to a broker.
 */
public class SOARequest {
}
