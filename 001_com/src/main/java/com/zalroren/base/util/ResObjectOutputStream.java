package com.zalroren.base.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * The writing side of ResObjectInputStream; the class loader is the one the reader will use.
 */
public class ResObjectOutputStream extends ObjectOutputStream {

	public ResObjectOutputStream(OutputStream out, ClassLoader loader) throws IOException {
		super(out);
	}
}
