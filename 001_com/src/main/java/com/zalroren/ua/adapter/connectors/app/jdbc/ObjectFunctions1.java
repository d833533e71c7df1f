package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.base.core.ResSystem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class ObjectFunctions1 {

	/**
	 * Copies the object on the calling thread through a pipe. Any failure is logged, the streams
	 * are closed quietly, and null is returned.
	 */
	public static Object CloneObject(
		Object in) {

		PipedOutputStream out = null;
		PipedInputStream pipeIn = null;
		ObjectOutputStream objectOut = null;
		ObjectInputStream in0 = null;
		Object obj = null;

		try {
			out = new PipedOutputStream();
			pipeIn = new PipedInputStream(out);

			// The output stream must exist first: the ObjectInputStream constructor reads the
			// header it writes.
			objectOut = new ObjectOutputStream(out);
			in0 = new ObjectInputStream(pipeIn);

			objectOut.writeObject(in);
			objectOut.flush();

			out.flush();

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
