/*
 * Connection contract for a device: connect, check state, disconnect, and get its byte streams.
 */
package com.ellevio.lib.system.comm;

import java.io.InputStream;
import java.io.OutputStream;

public interface DevInterface {
	boolean connect();
	void disconnect();
	boolean isConnected();
	InputStream getInputStream();
	OutputStream getOutputStream();
}
