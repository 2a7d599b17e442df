package eltalia.rfid.device1800.config;

/**
 * Good-read LED, vibrator and beep settings, and the system beeper. Durations are 1 to 254.
 */
public class DeviceNotification {
    public boolean LEDEnabled;
    public int LEDDuration;
    public boolean VibratorEnabled;
    public int VibratorDuration;
    public boolean GoodReadBeeperEnabled;
    public BeepFrequency GoodReadBeeperFrequency = BeepFrequency.Freq_8kHz;
    public BeepDuration GoodReadBeeperDuration = BeepDuration.Shortest;
    public boolean LowBatteryAlertEnabled;
    public BeepVolume SystemBeeperVolume = BeepVolume.Mute;
}
