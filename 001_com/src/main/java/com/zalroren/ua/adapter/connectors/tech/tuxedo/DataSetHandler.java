/*
 * Adapts the DataHandler calls to a Jolt pool DataSet for the request and a Result for the reply.
 * The broker drives both sides: getInputDataSet lets the broker fill the data set through the
 * setters and then returns it, and processResult stores the reply and lets the broker read it
 * through the getters. The getters work only after processResult, because result starts out null.
 */
package com.zalroren.ua.adapter.connectors.tech.tuxedo;

import bea.jolt.pool.DataSet;
import bea.jolt.pool.Result;

public final class DataSetHandler implements DataHandler{
	/**
	 * Request fields; created once per handler and written by every set and add method.
	 */
	private DataSet dataSet;
	/**
	 * Reply; null until processResult runs, so any get method called earlier throws
	 * NullPointerException.
	 */
	private Result result;
	/**
	 * Broker whose processInputMessage and processOutputMessage callbacks fill and read this
	 * handler.
	 */
	private TuxedoBroker broker;

	public DataSetHandler(TuxedoBroker broker) {
		this.broker = broker;
		dataSet = new DataSet();
	}

	/**
	 * Calls back into the broker to write the request fields, then returns the filled data set;
	 * each call runs the broker again on the same data set, so repeated calls write into fields
	 * that are already set.
	 */
	final DataSet getInputDataSet() {
		broker.processInputMessage(this);
		return dataSet;
	}

	/**
	 * The result must be stored before the broker callback, because the broker reads it through
	 * the get methods; the callback's return value becomes the output of the whole call.
	 */
	final Object processResult(Result result) {
		this.result = result;
		return broker.processOutputMessage(this);
	}

	public final void setValue(String name, Object value) {
		dataSet.setValue(name, value);
	}

	public final void setValue(String name, int index, Object value) {
		dataSet.setValue(name, index, value);
	}

	/**
	 * Each add method boxes the value and uses the same setValue as the matching set method, so
	 * add and set behave the same here.
	 */
	public final void addByte(String name, byte value) {
		dataSet.setValue(name, new Byte(value));
	}

	/**
	 * n is not passed on; the whole array is stored.
	 */
	public final void addBytes(String name, byte[] value, int n) {
		dataSet.setValue(name, value);
	}

	public final void addDouble(String name, double value) {
		dataSet.setValue(name, new Double(value));
	}

	public final void addFloat(String name, float value) {
		dataSet.setValue(name, new Float(value));
	}

	public final void addInt(String name, int value) {
		dataSet.setValue(name, new Integer(value));
	}

	public final void addShort(String name, short value) {
		dataSet.setValue(name, new Short(value));
	}

	public final void addString(String name, String value) {
		dataSet.setValue(name, value);
	}

	/**
	 * The primitive default is boxed for the lookup and the returned Object is cast back, so a
	 * stored value of a different wrapper type throws ClassCastException.
	 */
	public final byte getByteDef(String name, byte defaultValue) {
		return ((Byte) result.getValue(name, defaultValue)).byteValue();
	}

	public final byte getByteItemDef(String name, int index, byte defaultValue) {
		return ((Byte) result.getValue(name, index, defaultValue)).byteValue();
	}

	/**
	 * The byte-array and String getters return the stored object as it is after the cast.
	 */
	public final byte[] getBytesDef(String name, byte defaultValue[]) {
		return (byte[]) result.getValue(name, defaultValue);
	}

	public final byte[] getBytesItemDef(String name, int index, byte defaultValue[]) {
		return (byte[]) result.getValue(name, index, defaultValue);
	}

	public final double getDoubleDef(String name, double defaultValue) {
		return ((Double) result.getValue(name, defaultValue)).doubleValue();
	}

	public final double getDoubleItemDef(String name, int index, double defaultValue) {
		return ((Double) result.getValue(name, index, defaultValue)).doubleValue();
	}

	public final float getFloatDef(String name, float defaultValue) {
		return ((Float) result.getValue(name, defaultValue)).floatValue();
	}

	public final float getFloatItemDef(String name, int index, float defaultValue) {
		return ((Float) result.getValue(name, index, defaultValue)).floatValue();
	}

	public final int getIntDef(String name, int defaultValue) {
		return ((Integer) result.getValue(name, defaultValue)).intValue();
	}

	public final int getIntItemDef(String name, int index, int defaultValue) {
		return ((Integer) result.getValue(name, index, defaultValue)).intValue();
	}
	
	public final short getShortDef(String name, short defaultValue) {
		return ((Short) result.getValue(name, defaultValue)).shortValue();
	}

	public final short getShortItemDef(String name, int index, short defaultValue) {
		return ((Short) result.getValue(name, index, defaultValue)).shortValue();
	}

	public final String getStringDef(String name, String defaultValue) {
		return (String) result.getValue(name, defaultValue);
	}

	public final String getStringItemDef(String name, int index, String defaultValue) {
		return (String) result.getValue(name, index, defaultValue);
	}

	public final void setByte(String name, byte value) {
		dataSet.setValue(name, new Byte(value));
	}

	public final void setByteItem(String name, int index, byte value) {
		dataSet.setValue(name, index, new Byte(value));
	}

	/**
	 * As in addBytes, the length n is dropped and the full array is stored.
	 */
	public final void setBytes(String name, byte[] value, int n) {
		dataSet.setValue(name, value);
	}

	/**
	 * The index is passed on but n is dropped, so the full array goes into that occurrence.
	 */
	public final void setBytesItem(String name, int index, byte[] value, int n) {
		dataSet.setValue(name, index, value);
	}

	public final void setDouble(String name, double value) {
		dataSet.setValue(name, new Double(value));
	}

	public final void setDoubleItem(String name, int index, double value) {
		dataSet.setValue(name, index, new Double(value));
	}

	public final void setFloat(String name, float value) {
		dataSet.setValue(name, new Float(value));
	}

	public final void setFloatItem(String name, int index, float value) {
		dataSet.setValue(name, index, new Float(value));
	}

	public final void setInt(String name, int value) {
		dataSet.setValue(name, new Integer(value));
	}

	public final void setIntItem(String name, int index, int value) {
		dataSet.setValue(name, index, new Integer(value));
	}

	public final void setShort(String name, short value) {
		dataSet.setValue(name, new Short(value));
	}

	public final void setShortItem(String name, int index, short value) {
		dataSet.setValue(name, index, new Short(value));
	}

	public final void setString(String name, String value) {
		dataSet.setValue(name, value);
	}

	public final void setStringItem(String name, int index, String value) {
		dataSet.setValue(name, index, value);
	}

}
