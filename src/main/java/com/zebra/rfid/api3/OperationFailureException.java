package com.zebra.rfid.api3;

/**
 * A call the reader's radio failed
 */
public class OperationFailureException extends Exception {

	public OperationFailureException(String context, RFIDResults result)
	{
		super(context + " - " + result);
	}
}
