package eltalia.rfid.device1800.config;

/**
 * The reader's model, serial number, kernel and user firmware versions and Bluetooth MAC address.
 */
public class DeviceInfo {
    public String Model;
    public String SerialNumber;
    public String KernelVersion;
    public String UserVersion;
    public String MacAddress;
}
