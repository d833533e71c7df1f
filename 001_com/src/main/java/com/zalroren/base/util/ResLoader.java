package com.zalroren.base.util;

/**
 * Loads classes through a given class loader.
 */
public class ResLoader {

	public static Class getClassForName(String className, ClassLoader loader) throws ClassNotFoundException {
		return Class.forName(className, true, loader);
	}
}
