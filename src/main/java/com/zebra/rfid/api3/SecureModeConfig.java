package com.zebra.rfid.api3;

/**
 * Holds only the two secure flags, without certificate or key fields. Both start false.
 */
public class SecureModeConfig {

	/**
	 * Constructor
	 */
	
	public SecureModeConfig()
	{
		secureModeEnabled = false; 
		validatePeerCertificateEnabled = false;
	}
	
	/**
	 * Secure mode attributes
	 */
	private boolean secureModeEnabled;
	private boolean validatePeerCertificateEnabled;

	
	/**
	 * @return secure mode config.(Type:-boolean)
	 */	
	public boolean isSecureModeEnabled()
	{
		return(secureModeEnabled);
	}
	/**
	 * @param enable.(Type:-boolean)
	 */	
	public void setSecureMode(boolean enable)
	{
		this.secureModeEnabled = enable;
	}
	
	/**
	 * @return validate peer certificate config.(Type:-boolean)
	 */	
	public boolean isValidatePeerCertificateEnabled()
	{
		return(validatePeerCertificateEnabled);
	}
	/**
	 * @param enable.(Type:-boolean)
	 */	
	public void setValidatePeerCerticate(boolean enable)
	{
		this.validatePeerCertificateEnabled = enable;
	}
	
}
