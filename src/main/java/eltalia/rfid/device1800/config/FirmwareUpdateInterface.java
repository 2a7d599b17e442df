package eltalia.rfid.device1800.config;

/**
 * Interfaces a firmware update can come through, codes 0 to 2.
 */
public enum FirmwareUpdateInterface {
    Current,
    Bluetooth,
    USB
}
