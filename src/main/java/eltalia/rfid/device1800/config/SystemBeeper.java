package eltalia.rfid.device1800.config;

/**
 * System beeper setting (system command 0x08).
 */
class SystemBeeper {
    public byte Volume;
    public byte LowVoltageAlarm;
    public byte CommandBeeping;
    public byte GoodReadBeepEnable;
    public byte MultiTagRptBeep;
    public byte MultiTagLstFullBeep;
}
