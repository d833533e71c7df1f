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
		ByteArrayInputStream pipeIn = null;
		ObjectOutputStream objectOut = null;
		ObjectInputStream in0 = null;
		Object obj = null;

		try {
			out = new ByteArrayOutputStream();

			// The whole copy is written before it is read back (on this one thread a pipe would
			// block once its small buffer is full); the ObjectInputStream reads the header first.
			objectOut = new ObjectOutputStream(out);

			objectOut.writeObject(in);
			objectOut.flush();

			out.flush();

			pipeIn = new ByteArrayInputStream(out.toByteArray());
			in0 = new ObjectInputStream(pipeIn);

			obj = in0.readObject();

			in0.close();

			objectOut.close();

			pipeIn.close();

			out.close();
		}
		catch (Exception e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());

			if (in0 != null) {
				try {
					in0.close();
				}
				catch (IOException ex) {
				}
			}

			if (pipeIn != null) {
				try {
					pipeIn.close();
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
