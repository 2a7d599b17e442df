package com.ellevio.lib.util;

public class SysUtil {

	/**
	 * Sleeps for the given milliseconds; an interrupt ends the sleep early and stays set.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
