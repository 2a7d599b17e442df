package eltalia.rfid.device1800.config;

/**
 * Bluetooth HID interface settings: visible, secured, the PIN and the keyboard settings.
 */
public class DeviceHID {
    public boolean Visible;
    public boolean Secured;
    public String Pin;
    public HID hid = new HID();
}
