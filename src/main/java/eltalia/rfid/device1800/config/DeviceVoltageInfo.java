package eltalia.rfid.device1800.config;

/**
 * Battery charge in percent and whether the battery is charging.
 */
public class DeviceVoltageInfo {
    public int Percentage;
    public boolean ChargeStatus;
}
