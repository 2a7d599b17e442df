package eltalia.rfid.device1800.config;

/**
 * The port data is sent to: Bluetooth (0) or USB (1).
 */
enum DataPortal {
    Bluetooth,
    USB
}
