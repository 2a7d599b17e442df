package com.zebra.rfid.api3;

/**
 * A call made with a parameter the API refuses
 */
public class InvalidUsageException extends Exception {

	public InvalidUsageException(String info, String code)
	{
		super(info + " - " + code);
	}
}
