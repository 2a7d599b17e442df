package eltalia.rfid.device1800.config;

/**
 * HID keyboard layouts, codes 0 to 2.
 */
public enum KeyboardLayout {
    Normal,
    AZERTY,
    QWERTZ
}
