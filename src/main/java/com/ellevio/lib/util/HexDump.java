package com.ellevio.lib.util;

public class HexDump {

	public static String dump(byte[] buffer) {
		return buffer == null ? "null" : dump(buffer, 0, buffer.length);
	}

	/**
	 * Writes the bytes as space-separated hex; a negative length gives an empty string.
	 */
	public static String dump(byte[] buffer, int offset, int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			builder.append(i == offset ? "" : " ").append(String.format("%02X", buffer[i]));
		}
		return builder.toString();
	}
}
