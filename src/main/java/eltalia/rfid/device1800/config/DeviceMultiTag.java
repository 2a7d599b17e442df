package eltalia.rfid.device1800.config;

/**
 * MultiTag mode settings: scanning delay, counter limit (0 to 128) and the warning when the limit is reached.
 */
public class DeviceMultiTag {
    public ScanDelay DelayTime = ScanDelay.Delay_0;
    public int CounterLimit;
    public boolean WarnLimitReached;
}
