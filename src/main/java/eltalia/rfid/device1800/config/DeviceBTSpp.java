package eltalia.rfid.device1800.config;

/**
 * SPP slave settings: discoverable, authentication and a PIN of at most 16 characters.
 */
public class DeviceBTSpp {
    public boolean BluetoothDiscover;
    public boolean BluetoothAuthentication;
    public String BluetoothPin;
}
