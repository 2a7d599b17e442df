package com.zebra.rfid.api3;

/**
 * Certificate, key and phrase fields start null and stay null until set. Anything reading them
 * must handle null. Setters store values as given, with no format or empty check.
 */
public class SecureConnectionInfo {

	/**
	 * Constructor
	 */
	
	public SecureConnectionInfo()
	{
		// Secure mode and peer validation start off, and connectionStatus starts at 0.
		secureModeEnabled = false; 
		validatePeerCertificateEnabled = false;
		clientCertificate = null;
		clientPrivateKey = null;
		phraseInfo = null;
		rootCertificate = null;
		connectionStatus = 0;
	}
	
	/**
	 * Secure connection attributes
	 */
	private boolean secureModeEnabled;
	private boolean validatePeerCertificateEnabled;
	private String clientCertificate;
	private String clientPrivateKey;
	private String phraseInfo;
	private String rootCertificate;
	/**
	 * Stored as given. This class gives its values no meaning.
	 */
	private long connectionStatus;
	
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
	
	/**
	 * @param enable.(Type:-boolean)
	 */	
	public void setValidatePeerCertificate(boolean enable)
	{
		this.validatePeerCertificateEnabled = enable;
	}

	
	/**
	 * @return client certificate.(Type:-String)
	 */	
	public String getClientCertificate()
	{
		return(clientCertificate);
	}
	/**
	 * @param clientCertBuff client certificate.(Type:-String)
	 */	
	public void setClientCertificate(String clientCertBuff)
	{
		this.clientCertificate = clientCertBuff;
	}
	/**
	 * @return client private key.(Type:-String)
	 */	
	public String getClientPrivateKey()
	{
		return(clientPrivateKey);
	}
	/**
	 * @param clientKeyBuff client private key.(Type:-String)
	 */	
	public void setClientPrivateKey(String clientKeyBuff)
	{
		this.clientPrivateKey = clientKeyBuff;
	}


	/**
	 * @return phrase info.(Type:-String)
	 */	
	public String getPhraseInfo()
	{
		return(phraseInfo);
	}
	/**
	 * @param phraseBuff phrase info.(Type:-String)
	 */	
	public void setPhraseInfo(String phraseBuff)
	{
		this.phraseInfo = phraseBuff;
	}

	/**
	 * @return root certificate.(Type:-String)
	 */	
	public String getRootCertificate()
	{
		return(rootCertificate);
	}
	/**
	 * @param rootCertBuff root certificate.(Type:-String)
	 */	
	public void setRootCertificate(String rootCertBuff)
	{
		this.rootCertificate = rootCertBuff;
	}

	/**
	 * @return connection status.(Type:-long)
	 */	
	public long getConnectionStatus()
	{
		return(connectionStatus);
	}
	/**
	 * @param connStatus connection status.(Type:-long)
	 */	
	public void setConnectionStatus(long connStatus)
	{
		this.connectionStatus = connStatus;
	}
	
}
