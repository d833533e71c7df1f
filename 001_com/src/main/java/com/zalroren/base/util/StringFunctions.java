package com.zalroren.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers.
 */
public class StringFunctions {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Removes every occurrence of c from s.
	 */
	public static String removeAll(String s, char c) {
		if (s == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c) {
				buf.append(s.charAt(i));
			}
		}
		return buf.toString();
	}

	/**
	 * Prepends count copies of c to s.
	 */
	public static String padLeft(String s, char c, int count) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < count; i++) {
			buf.append(c);
		}
		return buf.append(s).toString();
	}

	/**
	 * Splits s at any of the delimiter characters (taken literally). Tokens are not trimmed.
	 */
	public static String[] asArrayOfStrings(String s, String delimiters, boolean returnDelimiters) {
		List<String> tokens = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(s, delimiters, returnDelimiters);
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Strips the leading occurrences of c.
	 */
	public static String trimLeading(String s, char c) {
		if (s == null) {
			return null;
		}
		int i = 0;
		while (i < s.length() && s.charAt(i) == c) {
			i++;
		}
		return s.substring(i);
	}

	/**
	 * @return true when s is made of digits only
	 */
	public static boolean isNumericCharacters(String s) {
		if (isNullOrEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static String toHexadecimalString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			buf.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return buf.toString();
	}
}
