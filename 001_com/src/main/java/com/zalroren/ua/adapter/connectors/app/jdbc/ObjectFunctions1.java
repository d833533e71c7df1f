package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.base.core.ResSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectFunctions1 {

	/**
	 * Copies the object on the calling thread through a byte buffer. Any failure is logged, the
	 * streams are closed quietly, and null is returned.
	 */
	public static Object CloneObject(
		Object in) {

		ByteArrayOutputStream out = null;
		ByteArrayInputStream bytesIn = null;
		ObjectOutputStream objectOut = null;
		ObjectInputStream objectIn = null;
		Object obj = null;

		try {
			out = new ByteArrayOutputStream();

			// The whole copy is written before it is read back (on this one thread a pipe would
			// block once its small buffer is full); the ObjectInputStream reads the header first.
			objectOut = new ObjectOutputStream(out);

			objectOut.writeObject(in);
			objectOut.flush();

			out.flush();

			bytesIn = new ByteArrayInputStream(out.toByteArray());
			objectIn = new ObjectInputStream(bytesIn);

			obj = objectIn.readObject();

			objectIn.close();

			objectOut.close();

			bytesIn.close();

			out.close();
		}
		catch (Exception e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());

			if (objectIn != null) {
				try {
					objectIn.close();
				}
				catch (IOException ex) {
				}
			}

			if (bytesIn != null) {
				try {
					bytesIn.close();
				}
				catch (IOException ex) {
				}
			}

			if (objectOut != null) {
				try {
					objectOut.close();
				}
				catch (IOException ex) {
				}
			}

			if (out != null) {
				try {
					out.close();
				}
				catch (IOException ex) {
				}
			}
		}

		return obj;
	}
}
