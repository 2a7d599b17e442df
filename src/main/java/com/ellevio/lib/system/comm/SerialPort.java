/*
 * Opens a serial device through a native library and exposes it as a DevInterface backed by a
 * single file descriptor. connect first makes sure the device node is readable and writable,
 * running chmod through su if it is not, and then opens the node at the given baud rate.
 * isConnected reports whether a descriptor is held. The stream getters wrap that descriptor, so
 * they need a successful connect first.
 */
package com.ellevio.lib.system.comm;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort implements DevInterface {
	private static final String TAG = "SerialPort";
	static {
		System.loadLibrary("serial_port");
	}

	private final String portName;
	private final int baudrate;
	/**
	 * Null until connect succeeds, and null again after disconnect.
	 */
	private FileDescriptor fileDesc;

	/**
	 * Open a serial port.
	 *
	 * @param path The device path of serial port
	 * @param baudrate The baud rate
	 * @return Native file descriptor
	 */
	private static native FileDescriptor openSerialPort(String path, int baudrate);
	private static native void closeSerialPort(FileDescriptor desc);

	public SerialPort(String portName, int baudrate) {
		this.portName = portName;
		this.baudrate = baudrate;
	}
	
	@Override
	public boolean connect() {
		boolean result = false;
		File device = new File(portName);
		Log.i(TAG, "INFO. connect SerialPort ('"+portName+"', "+baudrate+")");
		/* Check permissions */
		if (device.canRead() == false || device.canWrite() == false) {
			Process su = null;
			try {
				/* Missing read/write permission, trying to chmod the file */
				su = Runtime.getRuntime().exec("/system/bin/su");
				String cmd = "chmod 666 " + device.getAbsolutePath() + "\n" + 
						"exit\n";
				su.getOutputStream().write(cmd.getBytes());
				su.getOutputStream().flush();
				// Success needs su to exit with 0 and the node to be both readable and writable
				// afterwards; otherwise connect returns false without opening the port.
				if ((su.waitFor() != 0) || 
					(device.canRead() == false) || 
					(device.canWrite() == false)) {
					Log.e(TAG, "ERROR. Failed to obtain permission for serial port ('"+portName+"', "+baudrate+")");
					return result;
				}
			} catch (Exception e) {
				Log.e(TAG, "ERROR. Failed to obtain permission for serial port ('"+portName+"', "+baudrate+")", e);
				return result;
			} finally {
				// Destroys the su process on every path out of the try, including both early
				// returns.
				if (su != null) {
					su.destroy();
				}
			}
		}
		try {
			fileDesc = openSerialPort(device.getAbsolutePath(), baudrate);
			// The native open reports failure by returning null; connect then returns false.
			if (fileDesc == null) {
				Log.e(TAG, "ERROR. Failed to open serial port ('"+portName+"', "+baudrate+")");
			} else {
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR. Failed to open serial port ('"+portName+"', "+baudrate+")", e);
		}

		return result;
	}

	@Override
	public void disconnect() {
		if (fileDesc != null) {
			closeSerialPort(fileDesc);
			// Clearing the field makes a repeated disconnect a no-op and makes isConnected report
			// false.
			fileDesc = null;
		}
	}

	@Override
	public boolean isConnected() {
		return fileDesc != null;
	}
	
	@Override
	public InputStream getInputStream() {
		// Each call wraps the same descriptor in a new stream; call it only after connect has
		// succeeded.
		return new FileInputStream(fileDesc);
	}

	@Override
	public OutputStream getOutputStream() {
		return new FileOutputStream(fileDesc);
	}
}
