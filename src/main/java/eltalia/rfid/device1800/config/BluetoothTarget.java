package eltalia.rfid.device1800.config;

/**
 * The Bluetooth target (interface command 0x04): its type and address or name.
 */
class BluetoothTarget {
    public BluetoothType BTType;
    public String Data;
}
