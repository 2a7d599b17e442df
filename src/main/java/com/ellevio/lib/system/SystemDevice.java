package com.ellevio.lib.system;

/**
 * A device of the handheld whose power can be switched.
 */
public interface SystemDevice {

	void powerOn();

	void powerOff();
}
