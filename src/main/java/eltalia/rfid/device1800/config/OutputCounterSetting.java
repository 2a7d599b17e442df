package eltalia.rfid.device1800.config;

/**
 * Counter setting (output command 0x03): padding character and reset event bits (1 command, 2 power-on,
 * 4 Bluetooth reconnect).
 */
class OutputCounterSetting {
    public byte Pad;
    public byte Event;
}
