/*
 * Adapts the DataHandler calls to a Jolt Message, passing each one on unchanged with its index,
 * length and default arguments. The broker is called back twice per exchange: processInputMessage
 * points the handler at the outgoing message and lets the broker fill it, and processOutputMessage
 * points it at the reply and returns what the broker builds from it.
 */
package com.zalroren.ua.adapter.connectors.tech.tuxedo;

import bea.jolt.Message;

public final class MessageHandler implements DataHandler{
	/**
	 * Current target of every forwarded call; null until one of the process methods runs, so data
	 * methods called earlier throw NullPointerException.
	 */
	private Message message;
	/**
	 * Broker that supplies the field writes and reads through its two callbacks.
	 */
	private TuxedoBroker broker;

	public MessageHandler(TuxedoBroker broker) {
		this.broker = broker;
	}

	/**
	 * The message must be assigned before the callback, since the broker's set and add calls land
	 * on it.
	 */
	final void processInputMessage(Message message) {
		this.message = message;
		broker.processInputMessage(this);
	}

	/**
	 * The same field is reassigned here, so when the caller passes the object used for input, as
	 * TuxedoJoltConnector does, the broker reads the reply from that object.
	 */
	final Object processOutputMessage(Message message) {
		this.message = message;
		return broker.processOutputMessage(this);
	}

	public final void addByte(String name, byte value) {
		message.addByte(name, value);
	}

	/**
	 * Unlike DataSetHandler, the length n is passed on to the message.
	 */
	public final void addBytes(String name, byte[] value, int n) {
		message.addBytes(name, value, n);
	}

	public final void addDouble(String name, double value) {
		message.addDouble(name, value);
	}

	public final void addFloat(String name, float value) {
		message.addFloat(name, value);
	}

	public final void addInt(String name, int value) {
		message.addInt(name, value);
	}

	public final void addShort(String name, short value) {
		message.addShort(name, value);
	}

	public final void addString(String name, String value) {
		message.addString(name, value);
	}

	/**
	 * Defaults are applied by the Jolt message itself; this class adds no lookup logic or casting.
	 */
	public final byte getByteDef(String name, byte defaultValue) {
		return message.getByteDef(name, defaultValue);
	}

	public final byte getByteItemDef(String name, int index, byte defaultValue) {
		return message.getByteItemDef(name, index, defaultValue);
	}

	public final byte[] getBytesDef(String name, byte defaultValue[]) {
		return message.getBytesDef(name, defaultValue);
	}

	public final byte[] getBytesItemDef(String name, int index, byte defaultValue[]) {
		return message.getBytesItemDef(name, index, defaultValue);
	}

	public final double getDoubleDef(String name, double defaultValue) {
		return message.getDoubleDef(name, defaultValue);
	}

	public final double getDoubleItemDef(String name, int index,
			double defaultValue) {
		return message.getDoubleItemDef(name, index, defaultValue);
	}

	public final float getFloatDef(String name, float defaultValue) {
		return message.getFloatDef(name, defaultValue);
	}

	public final float getFloatItemDef(String name, int index, float defaultValue) {
		return message.getFloatItemDef(name, index, defaultValue);
	}

	public final int getIntDef(String name, int defaultValue) {
		return message.getIntDef(name, defaultValue);
	}

	public final int getIntItemDef(String name, int index, int defaultValue) {
		return message.getIntItemDef(name, index, defaultValue);
	}
	
	public final short getShortDef(String name, short defaultValue) {
		return message.getShortDef(name, defaultValue);
	}

	public final short getShortItemDef(String name, int index, short defaultValue) {
		return message.getShortItemDef(name, index, defaultValue);
	}
	

	public final String getStringDef(String name, String defaultValue) {
		return message.getStringDef(name, defaultValue);
	}

	public final String getStringItemDef(String name, int index, String defaultValue) {
		return message.getStringItemDef(name, index, defaultValue);
	}

	public final void setByte(String name, byte value) {
		message.setByte(name, value);
	}

	public final void setByteItem(String name, int index, byte value) {
		message.setByteItem(name, index, value);
	}

	public final void setBytes(String name, byte[] value, int n) {
		message.setBytes(name, value, n);
	}

	public final void setBytesItem(String name, int index, byte[] value, int n) {
		message.setBytesItem(name, index, value, n);
	}

	public final void setDouble(String name, double value) {
		message.setDouble(name, value);
	}

	public final void setDoubleItem(String name, int index, double value) {
		message.setDoubleItem(name, index, value);
	}

	public final void setFloat(String name, float value) {
		message.setFloat(name, value);
	}

	public final void setFloatItem(String name, int index, float value) {
		message.setFloatItem(name, index, value);
	}

	public final void setInt(String name, int value) {
		message.setInt(name, value);
	}

	public final void setIntItem(String name, int index, int value) {
		message.setIntItem(name, index, value);
	}
	
	public final void setShort(String name, short value) {
		message.setShort(name, value);
	}

	public final void setShortItem(String name, int index, short value) {
		message.setShortItem(name, index, value);
	}

	public final void setString(String name, String value) {
		message.setString(name, value);
	}

	public final void setStringItem(String name, int index, String value) {
		message.setStringItem(name, index, value);
	}

}
