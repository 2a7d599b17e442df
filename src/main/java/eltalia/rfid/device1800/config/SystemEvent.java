package eltalia.rfid.device1800.config;

/**
 * System event setting (system command 0x20).
 */
class SystemEvent {
    public byte Event_MSB;
    public byte Event_LSB;
    public byte Event_USB;
}
