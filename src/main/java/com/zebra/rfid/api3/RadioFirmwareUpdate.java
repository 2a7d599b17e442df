/*
 * Sends a firmware file to the reader selected by handle and reports the progress of that update.
 * update checks the path, then passes it with handle to l.b. getUpdateStatus passes a fresh
 * UpdateStatus with handle to l.a. Any result other than RFID_API_SUCCESS from either call goes to
 * be.a along with a context string.
 */
package com.zebra.rfid.api3;

public class RadioFirmwareUpdate {

	/**
	 * The constructor never sets this package-private field, so it must be assigned before update
	 * or getUpdateStatus is called.
	 */
	int handle;
	UpdateStatus	updateStatus;
	
	RadioFirmwareUpdate()
	{
		updateStatus = new UpdateStatus();
	}
	/*Get Update Status*/
	public UpdateStatus getUpdateStatus()throws InvalidUsageException, OperationFailureException 
	{
		UpdateStatus resultHolder = new UpdateStatus();
		RFIDResults result = l.a(handle, resultHolder);
		if( RFIDResults.RFID_API_SUCCESS == result)
		{
			// Only a successful call replaces the cached status. If be.a returns instead of
			// throwing, the caller gets the previous status, or the empty one from the
			// constructor.
			updateStatus = resultHolder;
		}
		else
		{
			be.a(handle, "RadioFirmwareUpdate.UpdateStatus", result, true);
		}
		
		return this.updateStatus;
	}
	
	/**
	 * @param firmwareFile
	 * @throws InvalidUsageException
	 * @throws OperationFailureException
	 * To update module with firmware file.
	 */	
	public void update(String firmwareFile)
			throws InvalidUsageException, OperationFailureException
	{	
		// A null path and a zero-length path each raise InvalidUsageException with a distinct
		// error code before the reader is contacted.
		if( firmwareFile == null )
		{
			throw new InvalidUsageException("RadioFirmwareUpdate.Update - SoftwareUpdateInfo parameter","ERROR_PARAMETER_NULL");
		}
		else if( firmwareFile.length() == 0)
		{
			throw new InvalidUsageException("RadioFirmwareUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAM_LENGTH_ZERO");
		}
		else if(firmwareFile == "")
		{
			throw new InvalidUsageException("RadioFirmwareUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAMETER_EMPTY");
		}
		RFIDResults result = l.b(handle, firmwareFile);
		if( RFIDResults.RFID_API_SUCCESS != result)
		{
			be.a(handle, "UpdateRadioFirmware", result, true);
		}
		
	}
}
