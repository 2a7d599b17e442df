package com.zebra.rfid.api3;

/**
 * Error path of the calls to the reader's radio
 */
class be {

	/* Turns a failed result into the exception that tells its context and result */
	static void a(int handle, String context, RFIDResults result, boolean flag) throws OperationFailureException
	{
		throw new OperationFailureException(context, result);
	}
}
