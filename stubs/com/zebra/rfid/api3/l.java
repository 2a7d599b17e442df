package com.zebra.rfid.api3;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the bridge to the reader's radio, a device this machine lacks: a plain radio that
 * runs the firmware (b) and config (c) updates from the file it is given, refuses a file it cannot
 * read, and reports the last update's state (a). It stands for one radio and does not look at the
 * handle.
 */
class l {

	private static int percent;
	private static String state;

	/* Update status */
	static RFIDResults a(int handle, UpdateStatus status)
	{
		status.a = percent;
		status.b = state;
		return RFIDResults.RFID_API_SUCCESS;
	}

	/* Firmware update */
	static RFIDResults b(int handle, String file)
	{
		return update("firmware", file);
	}

	/* Config update */
	static RFIDResults c(int handle, String file)
	{
		return update("config", file);
	}

	private static RFIDResults update(String kind, String file)
	{
		byte[] image;
		try
		{
			image = Files.readAllBytes(Paths.get(file));
		}
		catch (IOException e)
		{
			return RFIDResults.RFID_API_FILE_READ_FAILED;
		}
		percent = 100;
		state = kind + " updated from " + file + " (" + image.length + " bytes)";
		return RFIDResults.RFID_API_SUCCESS;
	}
}
