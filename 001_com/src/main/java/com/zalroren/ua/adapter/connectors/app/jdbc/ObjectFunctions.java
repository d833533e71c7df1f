/*
 * Deep-copies an object by serializing it on one thread and reading it back on another, joined by
 * a pipe, with the repository deployer's class loader on both streams. The static CloneObject
 * makes a fresh instance, starts both threads through CloneObject1, then polls the volatile fields
 * obj and error until a copy or a failure appears or the wait runs out.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.ResObjectInputStream;
import com.zalroren.base.util.ResObjectOutputStream;
import com.zalroren.soa.deployment.RepositoryDeployer;
import com.zalroren.ua.adapter.exceptions.BOException;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class ObjectFunctions {


	/**
	 * Set by the reader thread once a non-null object is read; the caller stops polling as soon as
	 * it is non-null.
	 */
	private volatile Object obj;

	// what stopped either thread, handed to the caller
	private volatile Exception error;


	public Object getObj() {
		return obj;
	}


	public void setObj(
		Object obj) {

		this.obj = obj;
	}


	/**
	 * Copies the object by serializing it through a pipe on two threads. The caller polls every 10
	 * ms for up to 60000 ms and returns null if no copy arrived; a failure of either thread is
	 * thrown as BOException 104.
	 */
	public static Object CloneObject(
		Object in) throws BOException {

		ObjectFunctions objectFunction = new ObjectFunctions();

		objectFunction.CloneObject1(in);

		long time = System.currentTimeMillis();

		long maxWaitTime = 1000 * 60;

		// Example: if neither field is set after 60000 ms, the loop ends and null is returned.
		while ((objectFunction.getObj() == null) && (objectFunction.error == null) && ((System.currentTimeMillis() - time) <= maxWaitTime)) {
			ResSystem.sleepForMilliseconds(10);
		}

		// A copy that arrived takes precedence over an error; a timeout with no error returns null
		// rather than throwing.
		if ((objectFunction.getObj() == null) && (objectFunction.error != null)) {
			throw new BOException("Object clone failed: " + objectFunction.error, 104);
		}

		return objectFunction.getObj();
	}


	public void CloneObject1(
		final Object in) {

		try {
			final PipedOutputStream pipeOut = new PipedOutputStream();

			final PipedInputStream pipeIn = new PipedInputStream();

			// Joined before either thread starts, so both ends are connected when the writer
			// begins.
			pipeOut.connect(pipeIn);

			Thread writerThread = new Thread() {

				private PipedOutputStream pipe = pipeOut;

				private Object inObj = in;

				@Override
				public void run() {

					try {
						ResObjectOutputStream objectOut = new ResObjectOutputStream(pipe, RepositoryDeployer.getInstance().getClassLoader());

						objectOut.writeObject(inObj);

						objectOut.flush();

						objectOut.flush();

						objectOut.close();

						pipe.close();
					}
					catch (Exception e) {
						// A failure ends the thread; the caller throws it.
						error = e;
						return;
					}
				}
			};

			Thread readerThread = new Thread() {

				private PipedInputStream pipe = pipeIn;

				private ObjectFunctions outObj = ObjectFunctions.this;

				long timeout = 1000 * 60;

				@Override
				public void run() {

					try {
						long time = System.currentTimeMillis();

						ResObjectInputStream objectIn = new ResObjectInputStream(pipe, RepositoryDeployer.getInstance().getClassLoader());

						do {
							Object obj = objectIn.readObject();

							if (obj != null) {
								outObj.setObj(obj);
								break;
							}

							// The reader's own limit, also 60000 ms, is measured from the start of
							// its run.
							if ((System.currentTimeMillis() - time) > timeout) {
								break;
							}

							sleep(10);
						}
						while (outObj.getObj() != null);

						objectIn.close();

						pipe.close();
					}
					catch (Exception e) {
						error = e;
						return;
					}
				}


				public Object getObj() {
					return outObj;
				}

			};

			writerThread.start();

			readerThread.start();
		}
		catch (Exception e) {
			// A failure while setting up the pipe is recorded before any thread starts, so the
			// caller's poll ends at once and throws.
			error = e;
			return;
		}
	}
}
