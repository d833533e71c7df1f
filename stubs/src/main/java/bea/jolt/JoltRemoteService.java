/*
 * Keeps fields as a map from name to a list of occurrences and passes every read and write to
 * JoltServices.get and set. call replaces the whole map with the reply map, so request fields are
 * gone afterwards unless the reply carries them. Numeric getters cast through Number, so a stored
 * int can be read as a double. The byte-array writers store Arrays.copyOf(value, n), which is
 * zero-padded when n exceeds the array length.
 */
package bea.jolt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Jolt client's bea.jolt.JoltRemoteService: the request fields of one service,
 * which call hands to the service registered under that name in JoltServices and then replaces
 * with the reply fields, so the reply is read from the same object (also after endSession).
 */
public class JoltRemoteService implements Message {
	private final String service;

	private final JoltSession session;

	private Map<String, List<Object>> fields = new HashMap<String, List<Object>>();

	public JoltRemoteService(String service, JoltSession session) {
		this.service = service;
		this.session = session;
	}

	/** See JoltServices.call. */
	public void call(JoltTransaction trans) {
		fields = JoltServices.call(service, fields, session, trans);
	}

	private void add(String name, Object value) {
		List<Object> values = fields.get(name);
		JoltServices.set(fields, name, values == null ? 0 : values.size(), value);
	}

	private Object get(String name, int index, Object defaultValue) {
		return JoltServices.get(fields, name, index, defaultValue);
	}

	public void addByte(String name, byte value) {
		add(name, value);
	}

	public void addShort(String name, short value) {
		add(name, value);
	}

	public void addInt(String name, int value) {
		add(name, value);
	}

	public void addFloat(String name, float value) {
		add(name, value);
	}

	public void addDouble(String name, double value) {
		add(name, value);
	}

	public void addString(String name, String value) {
		add(name, value);
	}

	public void addBytes(String name, byte[] value, int n) {
		add(name, Arrays.copyOf(value, n));
	}

	public void setByte(String name, byte value) {
		JoltServices.set(fields, name, 0, value);
	}

	public void setShort(String name, short value) {
		JoltServices.set(fields, name, 0, value);
	}

	public void setInt(String name, int value) {
		JoltServices.set(fields, name, 0, value);
	}

	public void setFloat(String name, float value) {
		JoltServices.set(fields, name, 0, value);
	}

	public void setDouble(String name, double value) {
		JoltServices.set(fields, name, 0, value);
	}

	public void setString(String name, String value) {
		JoltServices.set(fields, name, 0, value);
	}

	public void setBytes(String name, byte[] value, int n) {
		JoltServices.set(fields, name, 0, Arrays.copyOf(value, n));
	}

	public void setByteItem(String name, int index, byte value) {
		JoltServices.set(fields, name, index, value);
	}

	public void setShortItem(String name, int index, short value) {
		JoltServices.set(fields, name, index, value);
	}

	public void setIntItem(String name, int index, int value) {
		JoltServices.set(fields, name, index, value);
	}

	public void setFloatItem(String name, int index, float value) {
		JoltServices.set(fields, name, index, value);
	}

	public void setDoubleItem(String name, int index, double value) {
		JoltServices.set(fields, name, index, value);
	}

	public void setStringItem(String name, int index, String value) {
		JoltServices.set(fields, name, index, value);
	}

	public void setBytesItem(String name, int index, byte[] value, int n) {
		JoltServices.set(fields, name, index, Arrays.copyOf(value, n));
	}

	public byte getByteDef(String name, byte defaultValue) {
		return ((Number) get(name, 0, defaultValue)).byteValue();
	}

	public short getShortDef(String name, short defaultValue) {
		return ((Number) get(name, 0, defaultValue)).shortValue();
	}

	public int getIntDef(String name, int defaultValue) {
		return ((Number) get(name, 0, defaultValue)).intValue();
	}

	public float getFloatDef(String name, float defaultValue) {
		return ((Number) get(name, 0, defaultValue)).floatValue();
	}

	public double getDoubleDef(String name, double defaultValue) {
		return ((Number) get(name, 0, defaultValue)).doubleValue();
	}

	public String getStringDef(String name, String defaultValue) {
		return (String) get(name, 0, defaultValue);
	}

	public byte[] getBytesDef(String name, byte[] defaultValue) {
		return (byte[]) get(name, 0, defaultValue);
	}

	public byte getByteItemDef(String name, int index, byte defaultValue) {
		return ((Number) get(name, index, defaultValue)).byteValue();
	}

	public short getShortItemDef(String name, int index, short defaultValue) {
		return ((Number) get(name, index, defaultValue)).shortValue();
	}

	public int getIntItemDef(String name, int index, int defaultValue) {
		return ((Number) get(name, index, defaultValue)).intValue();
	}

	public float getFloatItemDef(String name, int index, float defaultValue) {
		return ((Number) get(name, index, defaultValue)).floatValue();
	}

	public double getDoubleItemDef(String name, int index, double defaultValue) {
		return ((Number) get(name, index, defaultValue)).doubleValue();
	}

	public String getStringItemDef(String name, int index, String defaultValue) {
		return (String) get(name, index, defaultValue);
	}

	public byte[] getBytesItemDef(String name, int index, byte[] defaultValue) {
		return (byte[]) get(name, index, defaultValue);
	}
}
