package eltalia.rfid.device1800.config;

/**
 * Bluetooth target types: SPP master (0) and ACL 3610 (1).
 */
enum BluetoothType {
    SPP_Master,
    ACL_3610
}
