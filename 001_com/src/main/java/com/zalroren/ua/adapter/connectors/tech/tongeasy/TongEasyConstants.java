/*
 * Connect type names that the broker's getConnection compares with equals, case-sensitively.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

public interface TongEasyConstants {
	 public static final String SYN_TYPE = "Synchronous";
	 public static final String ASYN_TYPE = "Asynchronous";
	 public static final String CONV_TYPE = "Conversation";
}
