package com.zebra.rfid.api3;

/**
 * USB operation modes
 */
public enum USB_OPERATION_MODE {
	ACTIVE_SYNC
}
