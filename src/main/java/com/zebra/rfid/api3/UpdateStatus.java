package com.zebra.rfid.api3;

/**
 * State of a radio firmware or config update, as the radio reports it
 */
public class UpdateStatus {

	/* Percent done */
	int a;
	/* What the radio did */
	String b;
}
