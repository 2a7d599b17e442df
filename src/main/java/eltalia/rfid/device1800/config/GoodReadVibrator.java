package eltalia.rfid.device1800.config;

/**
 * Good-read vibrator (system command 0x0B): enable flag and duration.
 */
class GoodReadVibrator {
    public byte Enable;
    public byte Duration;
}
