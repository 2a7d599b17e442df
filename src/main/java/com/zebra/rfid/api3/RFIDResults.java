package com.zebra.rfid.api3;

/**
 * Results of the calls to the reader's radio
 */
public enum RFIDResults {
	RFID_API_SUCCESS,
	RFID_API_FILE_READ_FAILED
}
