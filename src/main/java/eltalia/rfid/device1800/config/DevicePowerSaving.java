package eltalia.rfid.device1800.config;

/**
 * Standby and shutdown times of the reader, each 0 to 254.
 */
public class DevicePowerSaving {
    public int Standby;
    public int Shutdown;
}
