/*
 * Static wrappers over a native library that switch the barcode scanner and the RFID module on and
 * off. The library loads when the class is first used, so every call needs it to be present.
 */
package com.ellevio.lib.system;

import android.util.Log;

public class SystemControl {
	private static final String TAG = "SystemControl";
	static {
		System.loadLibrary("system_control");
	}

	private static native void enableScanTrigger(boolean enable);
	private static native void enableScanAim(boolean enable);
	private static native void enable2dScanner(boolean enabled);
	private static native void powerScan(boolean enable);
	private static native void powerRfid(boolean enable);
	private static native void resetRfid();

	public static void power1dBarcodeDevice(boolean onoff) {
		Log.i(TAG, "INFO. Power Control 1D Barcode ("+onoff+")");

		// Selects the 1D engine first. Powering on enables trigger and aim before power, while
		// powering off cuts power before disabling them.
		enable2dScanner(false);
		if (onoff) {
			enableScanTrigger(onoff);
			enableScanAim(onoff);
			powerScan(onoff);
		} else {
			powerScan(onoff);
			enableScanTrigger(onoff);
			enableScanAim(onoff);
		}
	}
	
	public static void power2dBarcodeDevice(boolean onoff) {
		Log.i(TAG, "INFO. Power Control 2D Barcode ("+onoff+")");

		// Same sequence as the 1D path, but with the 2D engine selected.
		enable2dScanner(true);
		if (onoff) {
			enableScanTrigger(onoff);
			enableScanAim(onoff);
			powerScan(onoff);
		} else {
			powerScan(onoff);
			enableScanTrigger(onoff);
			enableScanAim(onoff);
		}
	}

	public static void powerRfidDevice(boolean onoff) {
		Log.i(TAG, "INFO. Power Control RFID ("+onoff+")");
		powerRfid(onoff);
	}

	public static void resetRfidDevice() {
		resetRfid();
	}
}
