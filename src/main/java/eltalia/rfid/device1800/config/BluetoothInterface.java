package eltalia.rfid.device1800.config;

/**
 * Bluetooth interface types: SPP slave (code 0), SPP master (3), HID (5) and BT3610 (6, read only).
 */
public enum BluetoothInterface {
    SPP_Slave,
    SPP_Master,
    HID,
    BT3610
}
