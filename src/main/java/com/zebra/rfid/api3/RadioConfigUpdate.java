/*
 * Sends a radio configuration file to the reader selected by handle and reports the progress of
 * that update. update checks the path, then passes it with handle to l.c. getUpdateStatus passes a
 * fresh UpdateStatus with handle to l.a. Any result other than RFID_API_SUCCESS from either call
 * goes to be.a along with a context string.
 */
package com.zebra.rfid.api3;

public class RadioConfigUpdate {

	/**
	 * The constructor never sets this package-private field, so it must be assigned before either
	 * public method is called.
	 */
	int handle;
	UpdateStatus updateStatus;
	
	RadioConfigUpdate()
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
			// throwing, the previous status, or the empty one from the constructor, is returned.
			updateStatus = resultHolder;
		}
		else
		{
			be.a(handle, "UpdateRadioConfig.UpdateStatus", result, true);
		}
		
		return this.updateStatus;
	}
	
	/**
	 * @param configFile
	 * @throws InvalidUsageException
	 * @throws OperationFailureException
	 * To update module with radio config file.
	 */	
	public void update(String configFile)
			throws InvalidUsageException, OperationFailureException
	{		
		// A null path and a zero-length path are each rejected with their own error code before
		// the reader is contacted.
		if( configFile == null )
		{
			throw new InvalidUsageException("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter","ERROR_PARAMETER_NULL");
		}
		else if( configFile.length() == 0)
		{
			throw new InvalidUsageException("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAM_LENGTH_ZERO");
		}
		else if(configFile == "")
		{
			throw new InvalidUsageException("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAMETER_EMPTY");
		}
		RFIDResults result = l.c(handle, configFile);
		if( RFIDResults.RFID_API_SUCCESS != result)
		{
			be.a(handle, "UpdateRadioConfig", result, true);
		}
		
	}
}
