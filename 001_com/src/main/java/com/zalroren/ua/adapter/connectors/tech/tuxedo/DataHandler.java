/*
 * Typed field access by name over a request or reply: callers write scalar fields with set or add,
 * write numbered occurrences with the Item setters, and read values back with defaults.
 * DataSetHandler and MessageHandler both implement it, so broker code can fill requests and read
 * replies without knowing which transport path carries them.
 */
package com.zalroren.ua.adapter.connectors.tech.tuxedo;

public interface DataHandler {	
	/**
	 * The set methods write a single field by name; the byte-array variants also take a length n
	 * alongside the array.
	 */
	public abstract void setByte(String name, byte value);

	public abstract void setShort(String name, short value);

	public abstract void setInt(String name, int value);

	public abstract void setFloat(String name, float value);

	public abstract void setDouble(String name, double value);

	public abstract void setString(String name, String value);

	public abstract void setBytes(String name, byte[] value, int n);

	/**
	 * The get*Def methods read one field by name. The default is the value for an absent field.
	 */
	public abstract byte getByteDef(String name, byte defaultValue);

	public abstract short getShortDef(String name, short defaultValue);

	public abstract int getIntDef(String name, int defaultValue);

	public abstract float getFloatDef(String name, float defaultValue);

	public abstract double getDoubleDef(String name, double defaultValue);

	public abstract String getStringDef(String name, String defaultValue);

	public abstract byte[] getBytesDef(String name, byte defaultValue[]);
	
	/**
	 * The add methods also write a field by name; how add differs from set is up to the
	 * implementation, and DataSetHandler maps both to the same call.
	 */
	public abstract void addByte(String name, byte value);

	public abstract void addShort(String name, short value);

	public abstract void addInt(String name, int value);

	public abstract void addFloat(String name, float value);

	public abstract void addDouble(String name, double value);

	public abstract void addString(String name, String value);

	public abstract void addBytes(String name, byte[] value, int n);
	
	/**
	 * The Item setters address one occurrence of a repeated field by its index.
	 */
	public abstract void setByteItem(String name, int index, byte value);

	public abstract void setShortItem(String name, int index, short value);

	public abstract void setIntItem(String name, int index, int value);

	public abstract void setFloatItem(String name, int index, float value);

	public abstract void setDoubleItem(String name, int index, double value);

	public abstract void setStringItem(String name, int index, String value);

	public abstract void setBytesItem(String name, int index, byte[] value, int n);

	/**
	 * The ItemDef getters read one indexed occurrence, returning the default in place of an absent
	 * occurrence.
	 */
	public abstract byte getByteItemDef(String name, int index, byte defaultValue);

	public abstract short getShortItemDef(String name, int index, short defaultValue);

	public abstract int getIntItemDef(String name, int index, int defaultValue);

	public abstract float getFloatItemDef(String name, int index, float defaultValue);

	public abstract double getDoubleItemDef(String name, int index, double defaultValue);

	public abstract String getStringItemDef(String name, int index, String defaultValue);

	public abstract byte[] getBytesItemDef(String name, int index, byte defaultValue[]);
}
