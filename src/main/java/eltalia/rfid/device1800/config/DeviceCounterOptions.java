package eltalia.rfid.device1800.config;

/**
 * When the data counter is reset.
 */
public class DeviceCounterOptions {
    public boolean ResetByCommand;
    public boolean ResetByPowerOn;
    public boolean ResetByBTreconnected;
}
