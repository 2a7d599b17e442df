package eltalia.rfid.device1800.config;

/**
 * Transmission buffer setting (system command 0x07): enable flag, delay code (TransmissionDelay) and control.
 */
class SystemTransmission {
    public byte TransmissionEnable;
    public byte TransmissionTime;
    public byte TransmissionCtrl;
}
