package com.zebra.rfid.api3;

/**
 * Listener for the reader's read and status events
 */
public interface RfidEventsListener {

	void eventReadNotify(RfidReadEvents events);

	void eventStatusNotify(RfidStatusEvents events);
}
