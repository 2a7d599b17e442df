package eltalia.rfid.device1800.config;

/**
 * Caps Lock handling of the HID keyboard, codes 0 to 2.
 */
public enum CapsLockState {
    Off,
    On,
    Auto
}
