package com.zalroren.soa.message.castormodels.base;

/**
 * A request or response record of a communication broker.
 */
public interface Record {
}
