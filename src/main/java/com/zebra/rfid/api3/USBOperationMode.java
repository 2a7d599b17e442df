package com.zebra.rfid.api3;

/**
 * Keeps USB Operation mode information
 */
public class USBOperationMode {
    /**
     * USB modes
     */
    private USB_OPERATION_MODE mode;
    /**
     * Allow/Avoid LLRP connection override
     */
    private boolean allowLLRPConnectionOverride;
    
    /**
     * Default constructor
     */
    public USBOperationMode() {
    	// The default is ACTIVE_SYNC with LLRP connection override off.
    	this.mode = USB_OPERATION_MODE.ACTIVE_SYNC;
    	this.allowLLRPConnectionOverride = false;
    }
    
    /**
     * Construcor with parameters
     * @param mode USB Operation mode
     * @param allowLLRPOverride Allow LLRP connection over-write
     */
    public USBOperationMode(USB_OPERATION_MODE mode, boolean allowLLRPOverride) {
    	// Both values are taken as given. A null mode is not rejected, so getMode can return null.
    	this.mode = mode;
    	this.allowLLRPConnectionOverride = allowLLRPOverride;
    }
    
    /**
     * Return USB operation mode
     * @return USB Operation mode
     */
    public USB_OPERATION_MODE getMode() {
    	return this.mode;
    }
    
    /**
     * Set USB operation mode
     * @param mode
     */
    public void setMode(USB_OPERATION_MODE mode) {
    	// Changing the mode leaves the override flag as it was. The two settings are independent
    	// here.
    	this.mode = mode;
    }
    
    /**
     * Return LLRP connection override configuration
     * @return LLRP connection override configuration
     */
    public boolean getAllowLLRPConnectionOverride() {
    	return this.allowLLRPConnectionOverride;
    }
    
    /**
     * Enable\Disable LLRP connection override configuration
     * @param allow LLRP connection over-write configuration
     */
    public void setAllowLLRPConnectionOverride(boolean allow) {
    	this.allowLLRPConnectionOverride = allow;
    }

}
