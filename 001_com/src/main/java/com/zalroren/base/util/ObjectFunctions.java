/*
 * Round-trips a Serializable object through Java serialization and Base64 text; the reading side
 * resolves classes through the class loader it is given.
 */
package com.zalroren.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Turns serializable objects into String payloads (Base64 of the serialized form) and back.
 */
public class ObjectFunctions {

	public static String serialized(Serializable object, ClassLoader loader) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ResObjectOutputStream out = new ResObjectOutputStream(bytes, loader);
		out.writeObject(object);
		// Closing flushes the object stream first, so the buffer holds every written byte before
		// it is encoded.
		out.close();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object deSerialized(String payload, ClassLoader loader) throws Exception {
		ResObjectInputStream in = new ResObjectInputStream(
			new ByteArrayInputStream(Base64.getDecoder().decode(payload.trim())), loader);
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
