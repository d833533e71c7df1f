/*
 * JoltRemoteService implements this interface. Each type gets the same four accessor kinds, and
 * the byte-array writers take a count n of bytes to store.
 */
package bea.jolt;

/**
 * Stand-in for the Jolt client's bea.jolt.Message: named fields, each holding one or more
 * occurrences. add* appends an occurrence, set* replaces occurrence 0, *Item addresses occurrence
 * index, and get*Def gives the default when the occurrence is absent.
 */
public interface Message {
	void addByte(String name, byte value);
	void addShort(String name, short value);
	void addInt(String name, int value);
	void addFloat(String name, float value);
	void addDouble(String name, double value);
	void addString(String name, String value);
	void addBytes(String name, byte[] value, int n);

	void setByte(String name, byte value);
	void setShort(String name, short value);
	void setInt(String name, int value);
	void setFloat(String name, float value);
	void setDouble(String name, double value);
	void setString(String name, String value);
	void setBytes(String name, byte[] value, int n);

	void setByteItem(String name, int index, byte value);
	void setShortItem(String name, int index, short value);
	void setIntItem(String name, int index, int value);
	void setFloatItem(String name, int index, float value);
	void setDoubleItem(String name, int index, double value);
	void setStringItem(String name, int index, String value);
	void setBytesItem(String name, int index, byte[] value, int n);

	byte getByteDef(String name, byte defaultValue);
	short getShortDef(String name, short defaultValue);
	int getIntDef(String name, int defaultValue);
	float getFloatDef(String name, float defaultValue);
	double getDoubleDef(String name, double defaultValue);
	String getStringDef(String name, String defaultValue);
	byte[] getBytesDef(String name, byte[] defaultValue);

	byte getByteItemDef(String name, int index, byte defaultValue);
	short getShortItemDef(String name, int index, short defaultValue);
	int getIntItemDef(String name, int index, int defaultValue);
	float getFloatItemDef(String name, int index, float defaultValue);
	double getDoubleItemDef(String name, int index, double defaultValue);
	String getStringItemDef(String name, int index, String defaultValue);
	byte[] getBytesItemDef(String name, int index, byte[] defaultValue);
}
