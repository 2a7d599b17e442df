/*
 * Formats boolean arrays as bracketed 1 and 0 text for logging.
 */
package com.ellevio.lib.util;

public class StringUtil {

	/**
	 * Writes the flags as "[1, 0, ...]"; null gives "null".
	 */
	public static String getBooleanArray(boolean[] values) {
		if (values == null) {
			return "null";
		}
		StringBuilder builder = new StringBuilder("[");
		for (int i = 0; i < values.length; i++) {
			// For {true, false, true} this gives "[1, 0, 1]", and an empty array gives "[]".
			builder.append(i == 0 ? "" : ", ").append(values[i] ? 1 : 0);
		}
		return builder.append("]").toString();
	}
}
