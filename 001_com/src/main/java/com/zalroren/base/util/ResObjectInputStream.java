/*
 * Object input stream that looks classes up first through the given loader, falling back to the
 * default resolution when that loader cannot find them.
 */
package com.zalroren.base.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object input stream that resolves classes through the given class loader.
 */
public class ResObjectInputStream extends ObjectInputStream {

	private final ClassLoader loader;

	public ResObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
		super(in);
		this.loader = loader;
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			// Uses Class.forName with initialization, so the static initializers of a found class
			// run during lookup.
			return ResLoader.getClassForName(desc.getName(), loader);
		} catch (ClassNotFoundException e) {
			return super.resolveClass(desc);
		}
	}
}
