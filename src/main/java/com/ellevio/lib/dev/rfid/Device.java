/*
 * Abstract base for reader drivers: connection control plus the power on and off calls of
 * SystemDevice, all left to subclasses.
 */
package com.ellevio.lib.dev.rfid;

import com.ellevio.lib.system.SystemDevice;

public abstract class Device implements SystemDevice {

	public abstract boolean connect();

	public abstract void disconnect();

	public abstract boolean isConnected();

	@Override
	public abstract void powerOff();

	@Override
	public abstract void powerOn();
}
