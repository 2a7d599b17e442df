package eltalia.rfid.device1800.config;

/**
 * Good-read beep (system command 0x09): frequency and duration codes, 0 to 3.
 */
class GoodReadBeeping {
    public byte Frequency;
    public byte Duration;
}
