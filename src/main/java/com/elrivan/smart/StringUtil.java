/*
 * Null-safe emptiness test: true for null or for a string of length zero.
 */
package com.elrivan.smart;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
