package eltalia.rfid.device1800.config;

/**
 * Good-read LED (system command 0x0A): enable flag and duration.
 */
class GoodReadIndicator {
    public byte Enable;
    public byte Duration;
}
